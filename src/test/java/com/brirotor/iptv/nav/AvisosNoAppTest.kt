/*
 * Shows a notice from a fake notice source in the app's notice overlay and follows its button to
 * the player. The fake Painel serves one corner notice whose button names a channel, and it
 * records every event reported back. ControleAvisos wraps that source with map-backed memory and
 * event queue stores and a monotonic clock, and EstadoAvisos hands it to AvisosDaTela. The channel
 * lookup uses the account on the local Xtream server. The test waits for the notice, clicks its
 * button, then checks the screen it navigated to, that the notice closed, and the exact events
 * sent.
 */
package com.brirotor.iptv.nav

import android.os.SystemClock
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.MapArmazem
import com.brirotor.iptv.painel.AcaoAviso
import com.brirotor.iptv.painel.AvisoPainel
import com.brirotor.iptv.painel.BotaoAviso
import com.brirotor.iptv.painel.ConfigAvisos
import com.brirotor.iptv.painel.ConsultaAvisos
import com.brirotor.iptv.painel.ControleAvisos
import com.brirotor.iptv.painel.EstadoAvisos
import com.brirotor.iptv.painel.EventoAviso
import com.brirotor.iptv.painel.FilaEventos
import com.brirotor.iptv.painel.FonteAvisos
import com.brirotor.iptv.painel.FormatoAviso
import com.brirotor.iptv.painel.FrequenciaAviso
import com.brirotor.iptv.painel.MemoriaAvisos
import com.brirotor.iptv.painel.RespostaAvisos
import com.brirotor.iptv.painel.ResultadoAvisos
import com.brirotor.iptv.painel.RetornoEvento
import com.brirotor.iptv.painel.TipoValor
import com.brirotor.iptv.regraCompose
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** Um aviso do controle na vista do app; o seu botão procura o canal na lista e o abre. */
@RunWith(RobolectricTestRunner::class)
class AvisosNoAppTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    /**
     * iniciar() runs while the URL is built, so the server is already listening when the profile
     * is created, before any test method runs.
     */
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    /**
     * Each test instance starts its own server in its initializers, so each one is stopped here.
     */
    @After fun parar() = xtream.parar()

    /** O painel do teste: um aviso de canal pelo nome; guarda os eventos que recebe. */
    private class Painel : FonteAvisos {
        // Events are kept in arrival order, and the test compares the whole list, so a repeated or
        // reordered event fails it.
        val eventos = mutableListOf<EventoAviso>()
        override suspend fun config(slug: String) = ConfigAvisos(1, emptyList())
        // The button value is lowercase "cnn brasil" with TipoValor.NOME, yet the test expects an
        // item named "CNN Brasil", so the name lookup must ignore that case difference.
        override suspend fun avisos(slug: String, consulta: ConsultaAvisos) = ResultadoAvisos.Lista(
            RespostaAvisos(1, System.currentTimeMillis(), listOf(
                AvisoPainel(7, FormatoAviso.CANTO, "Canal novo", "A CNN chegou.", null,
                    BotaoAviso("Assistir", AcaoAviso.CANAL, "cnn brasil", TipoValor.NOME),
                    FrequenciaAviso.SEMPRE, 0),
            )),
        )
        // Every event is answered with OK and appended before returning, so nothing is retried or
        // queued for later.
        override suspend fun evento(slug: String, id: Int, mac: String, evento: EventoAviso, quando: Long?) =
            RetornoEvento.OK.also { eventos += evento }
    }

    @Test fun avisoAbreOCanalDoBotao() {
        // Clears the shared Cache so the channel lookup has to go to the local server instead of
        // reusing data left by another test.
        Cache.clear()
        val painel = Painel()
        // One monotonic clock is shared by ControleAvisos and EstadoAvisos, so both measure time
        // from the same base.
        val mono = { SystemClock.elapsedRealtime() }
        val estado = EstadoAvisos(
            ControleAvisos(painel, MemoriaAvisos(MapArmazem()), FilaEventos(MapArmazem()), "demo", "AA", mono), mono,
        )
        // Collects each Tela the overlay asks to open; single() below fails if it navigated more
        // than once.
        val idas = mutableListOf<Tela>()
        regra.setContent { AvisosDaTela(Familia.CEL_EM_PE, estado, p) { idas += it } }
        // A busca lê antes a linha da conta no servidor de teste.
        regra.waitUntil(15_000) { regra.onAllNodes(hasText("A CNN chegou.")).fetchSemanticsNodes().isNotEmpty() }
        regra.onNode(hasText("Canal novo")).assertExists()
        regra.onNode(hasText("Assistir") and hasClickAction()).performClick()
        regra.waitUntil(15_000) { idas.isNotEmpty() }
        assertEquals("CNN Brasil", (idas.single() as Tela.Player).item.name)
        regra.onNode(hasText("Canal novo")).assertDoesNotExist()
        // Being seen is reported before the click, and each only once.
        assertEquals(listOf(EventoAviso.VISTO, EventoAviso.CLIQUE), painel.eventos)
    }
}
