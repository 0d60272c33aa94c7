package com.brirotor.iptv.telas

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasText
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.Repo
import com.brirotor.iptv.nav.Familia
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xtream.ServidorXtream

/** O filme do servidor de teste no player, como o app o abre. Sem decodificador de vídeo aqui, o
 *  fluxo chega ao player e a decodificação falha: vale o caminho de erro. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class TelaPlayerTest {
    @get:Rule val regra = regraCompose()
    private val servidor = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${servidor.iniciar()}"

    @After fun parar() = servidor.parar()

    /** O relógio da tela anda um quadro por consulta, enquanto o player trabalha no tempo real. */
    private fun espera(texto: String) = regra.waitUntil(20_000) {
        regra.mainClock.advanceTimeByFrame()
        regra.onAllNodes(hasText(texto)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun filmeRetomaDoProgressoEGravaAoSair() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        ProgressStore.init(ctx)
        val filme = Repo.movies(Profile("xtream", "demo", host, "demo", "demo123")).first { it.id == "202" }
        ProgressStore.save(ctx, filme, 125_000, 7_200_000)
        var aberto by mutableStateOf(true)
        regra.mainClock.autoAdvance = false
        var tela: android.view.View? = null
        regra.setContent { tela = LocalView.current; if (aberto) TelaPlayer(Familia.TV, filme, retomar = true, voltar = { aberto = false }) }

        espera("0:02:05")
        espera("Não deu para abrir este vídeo agora.")
        regra.onNodeWithContentDescription("Diagnóstico").performClick()
        espera("Servidor: 127.0.0.1")

        // A tecla de avançar do controle salta 10 s, mesmo com o painel aberto; ao sair, a posição nova
        // fica gravada. (A janela do teste não dá o foco à vista sozinha.)
        regra.runOnUiThread { tela!!.requestFocus() }
        regra.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_FAST_FORWARD)))
        espera("0:02:15")
        regra.mainClock.autoAdvance = true
        aberto = false
        regra.waitForIdle()
        assertEquals(135_000, ProgressStore.positionFor(filme.url))
        // No último minuto conta como visto: sai da lista.
        ProgressStore.save(ctx, filme, 7_170_000, 7_200_000)
        assertEquals(0, ProgressStore.positionFor(filme.url))
    }
}
