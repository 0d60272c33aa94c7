package com.brirotor.iptv.telas

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.EscopoBusca
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** A busca acha um filme da lista do servidor de teste e abre o detalhe dele. */
@RunWith(RobolectricTestRunner::class)
class TelaBuscaTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    @Test
    fun achaOFilmeEAbreODetalhe() {
        Cache.clear()
        val idas = mutableListOf<Tela>()
        regra.setContent { TelaBusca(Familia.CEL_EM_PE, p, EscopoBusca.TUDO, { idas += it }, {}) }
        regra.onNode(hasSetTextAction()).performTextInput("fuga")
        // Quadros só quando o teste pede: os índices chegam em outra thread.
        regra.mainClock.autoAdvance = false
        val achado = hasText("A Fuga") and hasClickAction()
        repeat(200) { if (regra.onAllNodes(achado).fetchSemanticsNodes().isEmpty()) { Thread.sleep(50); regra.mainClock.advanceTimeByFrame() } }
        regra.mainClock.autoAdvance = true
        regra.onNode(achado).performScrollTo().performClick()
        assertEquals("A Fuga", (idas.single() as Tela.FilmeDetalhe).item.name)
    }
}
