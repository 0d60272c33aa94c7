package com.brirotor.iptv.telas

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.test.hasText
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** O Início carrega as fileiras do servidor de teste e cada capa abre a sua tela. */
@RunWith(RobolectricTestRunner::class)
class TelaInicioTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    @Test
    fun fileirasDoInicioAbremStreamingESerie() {
        Cache.clear()
        val idas = mutableListOf<Tela>()
        // Sem carregar imagens (o Coil mede e carrega no meio do layout do teste).
        regra.setContent {
            CompositionLocalProvider(LocalInspectionMode provides true) {
                TelaInicio(Familia.CEL_DEITADO, p, PerfilLocal("1", "Ana", 0), { idas += it }, {}, {})
            }
        }
        // Quadros só quando o teste pede: as respostas chegam em outra thread.
        regra.mainClock.autoAdvance = false
        repeat(200) {
            if (regra.onAllNodes(hasText("Novas séries")).fetchSemanticsNodes().isEmpty()) { Thread.sleep(50); regra.mainClock.advanceTimeByFrame() }
        }
        regra.mainClock.autoAdvance = true
        regra.onNode(hasText("A Cidade") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        regra.onNode(hasContentDescription("Netflix") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf("SerieDetalhe:A Cidade", "Streaming:Netflix"), idas.map {
            when (it) { is Tela.SerieDetalhe -> "SerieDetalhe:${it.item.name}"; is Tela.Streaming -> "Streaming:${it.nome}"; else -> it.toString() }
        })
    }
}
