package com.brirotor.iptv.telas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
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
    @get:Rule val regra = createComposeRule()
    private val servidor = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${servidor.iniciar()}"

    @After fun parar() = servidor.parar()

    @Test
    fun filmeRetomaDoProgressoEGravaAoSair() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        ProgressStore.init(ctx)
        val filme = Repo.movies(Profile("xtream", "demo", host, "demo", "demo123")).first { it.id == "202" }
        ProgressStore.save(ctx, filme, 125_000, 7_200_000)
        var aberto by mutableStateOf(true)
        regra.setContent { if (aberto) TelaPlayer(Familia.TV, filme, retomar = true, voltar = { aberto = false }) }

        regra.onNodeWithText("0:02:05").assertExists()
        regra.waitUntil(20_000) { regra.onAllNodes(hasText("Não deu para abrir este vídeo agora.")).fetchSemanticsNodes().isNotEmpty() }
        regra.onNodeWithContentDescription("Diagnóstico").performClick()
        regra.waitUntil(5_000) { regra.onAllNodes(hasText("Servidor: 127.0.0.1")).fetchSemanticsNodes().isNotEmpty() }

        // Avança 10 s e sai: a posição nova fica gravada.
        regra.onAllNodesWithContentDescription("10 s")[1].performClick()
        regra.onNodeWithText("0:02:15").assertExists()
        aberto = false
        regra.waitForIdle()
        assertEquals(135_000, ProgressStore.positionFor(filme.url))
        // No último minuto conta como visto: sai da lista.
        ProgressStore.save(ctx, filme, 7_170_000, 7_200_000)
        assertEquals(0, ProgressStore.positionFor(filme.url))
    }
}
