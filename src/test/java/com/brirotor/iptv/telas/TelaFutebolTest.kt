package com.brirotor.iptv.telas

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.regraCompose
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** Os jogos do dia, dos canais de futebol do servidor de teste; o jogo tocado abre o seu canal. */
@RunWith(RobolectricTestRunner::class)
class TelaFutebolTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    @Test fun jogoAoVivoAbreOCanal() {
        Cache.clear()
        val idas = mutableListOf<Tela>()
        regra.setContent { TelaFutebol(Familia.CEL_EM_PE, p, { idas += it }, {}) }
        // O canal sem horário é um jogo ao vivo: está em "Hoje", não em "Amanhã".
        val jogo = hasText("Grêmio") and hasClickAction()
        regra.waitUntil(15_000) { regra.onAllNodes(jogo).fetchSemanticsNodes().isNotEmpty() }
        regra.onNode(hasText("Amanhã") and hasClickAction()).performClick()
        regra.onNode(jogo).assertDoesNotExist()
        regra.onNode(hasText("Hoje") and hasClickAction()).performClick()
        regra.onNode(jogo).performClick()
        assertEquals(listOf("Copa do Brasil: Grêmio x Bahia"), idas.map { (it as Tela.Player).item.name })
    }
}
