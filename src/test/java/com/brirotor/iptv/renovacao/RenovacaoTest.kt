/*
 * Drives the renewal screens against a local Xtream server and a local reseller panel. Field order
 * matters. The Xtream server starts first so its host can be given to the panel as its DNS. The
 * panel's address then goes into the brirotor.painel property before PainelHttp is called, so the
 * config request reaches the local panel. The account is verified so its stored expiry matches the
 * server. The tests cover a Pix charge that stays pending until paid and the expiry moves, a link
 * page whose "Já paguei" only succeeds once the expiry advances, and contact buttons that launch
 * WhatsApp and dial intents.
 */
package com.brirotor.iptv.renovacao

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.painel.PainelHttp
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import revenda.PainelRevenda
import xtream.ServidorXtream

/** A renovação pelas telas, contra o painel e o servidor Xtream substitutos. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class RenovacaoTest {
    // Os efeitos na fila da principal: com o despachante padrão da regra, quem volta do IO recomporia
    // fora dela. As esperas deles andam no relógio do looper, que [ate] avança com o do Compose.
    @get:Rule val regra = createComposeRule(Dispatchers.Main)
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${xtream.iniciar()}"
    /**
     * The property is set right after the panel starts, inside the initializer, so the revenda
     * field below already sees it.
     */
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"), host)
        .also { System.setProperty("brirotor.painel", "http://127.0.0.1:${it.iniciar()}") }
    // A conta já conferida, como o app faz ao entrar: a validade de antes é a de hoje no servidor.
    private val conta = Conta("demo", "demo", "demo123", host).also { runBlocking { ContaXtream.verificar(it) } }
    /**
     * The base given here is replaced by the property set above, so the request goes to the local
     * panel.
     */
    private val revenda = runBlocking { PainelHttp("https://painel.example").config("demo")!! }
    /**
     * The channel block is parsed into the renewal config, and cfg.link is later used with a
     * non-null assertion, so the panel file must define a link.
     */
    private val cfg = LeitorRenovacao.ler(revenda.blocoDoCanal)
    private val contato = ContatoRevenda.de(revenda.nome, revenda.whatsapp, cfg)

    @After
    fun parar() {
        painel.parar()
        xtream.parar()
        System.clearProperty("brirotor.painel")
    }

    /**
     * Both clocks advance by the same amount: the Compose clock for recomposition and the main
     * looper for delayed work posted there.
     */
    private fun passar(ms: Long) {
        regra.mainClock.advanceTimeBy(ms)
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    }

    /**
     * Each poll advances one second of virtual time, up to a 20 s real-time limit.
     */
    private fun ate(texto: String) = regra.waitUntil(20_000) {
        passar(1_000)
        regra.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun pixDoPlanoFicaPendenteAtePagarEDepoisRenova() {
        regra.setContent { FluxoRenovacao(Familia.CEL_EM_PE, conta, revenda, cfg, contato, "02:00:00:00:00:01", {}, {}) }
        ate("Pagar R\$ 30,00")
        regra.onNodeWithText("Pagar R\$ 30,00").performScrollTo().performClick()
        ate("Aguardando pagamento…")
        // Advances 12 s of virtual time before pressing "Já paguei".
        passar(12_000)
        regra.onNodeWithText("Já paguei").performScrollTo().performClick()
        ate("Ainda não recebemos o pagamento. Se você já pagou, espere uns minutos e aperte de novo.")
        // Only one charge exists, the one created by the flow. Both paying it and moving the
        // Xtream expiry happen before success is expected.
        painel.pagar(painel.cobrancas.keys.single())
        xtream.renovar("demo", "2100-12-31")
        ate("Lista renovada")
        // The expiry "2100-12-31" appears on screen as 31/12/2100.
        regra.onNodeWithText("Lista demo · válida até 31/12/2100").assertExists()
    }

    @Test
    fun jaPagueiNaPaginaSoPassaQuandoAValidadeAvanca() {
        regra.setContent { PaginaDoLink(Familia.CEL_EM_PE, conta, cfg.link!!, contato, null, {}, {}) }
        // Pressed before any renewal: the expiry has not changed, so the refusal message appears.
        regra.onNodeWithText("Já paguei").performScrollTo().performClick()
        ate("Ainda não consta o pagamento. Se você já pagou, espere uns minutos e aperte de novo.")
        xtream.renovar("demo", "2100-12-31")
        regra.onNodeWithText("Já paguei").performScrollTo().performClick()
        ate("Lista renovada")
        regra.onNodeWithText("Válida até 31/12/2100").assertExists()
    }

    @Test
    fun contatoAbreOWhatsAppEOTelefone() {
        // The expected URL shows the message carrying the user and expiry date, URL-encoded with
        // "+" for spaces.
        val link = LinksRenovacao.whatsapp(contato.whatsapp, cfg.mensagemWhatsapp, "demo", "31/12/2099", "02:00")
        regra.setContent { TelaFaleComRevenda(Familia.CEL_EM_PE, contato, link, "Fale com a revenda.", null, {}) }
        // The shadow application records started activities, and nextStartedActivity returns them
        // in launch order.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        regra.onNodeWithText("Falar no WhatsApp").performClick()
        app.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://wa.me/5511900000000?text=Oi%2C+sou+demo+e+minha+lista+vence+em+31%2F12%2F2099.", it.dataString)
        }
        regra.onNodeWithText("Ligar para (11) 90000-0000").performClick()
        app.nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            // The dial intent uses the number with a "+" country prefix, while the button shows it
            // formatted.
            assertEquals("tel:+5511900000000", it.dataString)
        }
    }
}
