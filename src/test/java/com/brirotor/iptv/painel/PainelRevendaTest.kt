/*
 * Runs the app's HTTP clients (PainelHttp, AtivacaoHttp, PresencaHttp) against a local
 * PainelRevenda server loaded from a JSON file. The server is started while the fields are built,
 * and each test then uses its url. The tests cover the reseller config by slug, the system
 * property that redirects the base address, refused device registration and trial, TV activation
 * by polling, and presence, where one device holds a profile at a time. The server is stopped and
 * the property cleared after every test.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.AoEscolher
import com.brirotor.iptv.dados.AoManter
import com.brirotor.iptv.dados.RegraPresenca
import com.brirotor.iptv.dados.TipoAparelho
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import revenda.PainelRevenda

/** O app contra o painel da revenda (o substituto de stubs/revenda). */
class PainelRevendaTest {
    /**
     * The dns given here comes back as the first DNS entry of the config, as checked in the first
     * test.
     */
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"), dns = "http://127.0.0.1:9")
    private val url = "http://127.0.0.1:${painel.iniciar()}"

    @After
    fun parar() {
        painel.parar()
        // Clears the property set by the second test so it cannot redirect clients in later tests
        // of the same JVM.
        System.clearProperty("brirotor.painel")
    }

    @Test
    fun configDaRevendaPeloSlug() = runBlocking {
        val cfg = (PainelHttp(url).consultar("demo") as RespostaConfig.Ok).cfg
        assertEquals("Revenda Demo", cfg.nome)
        assertEquals(listOf(1, 2), cfg.dns.map { it.id })
        assertEquals("http://127.0.0.1:9", cfg.dns[0].url)
        assertEquals(5, cfg.vencimento.dias)
        assertTrue(cfg.blocoDoCanal!!.contains("\"modo\":\"link\""))
        // An unknown slug gives NaoEncontrado. After the server stops, the same call gives
        // SemConexao, which keeps "not found" apart from "unreachable".
        assertEquals(RespostaConfig.NaoEncontrado, PainelHttp(url).consultar("outra"))
        painel.parar()
        assertEquals(RespostaConfig.SemConexao, PainelHttp(url).consultar("demo"))
    }

    @Test
    fun aPropriedadeApontaOEnderecoDoCodigoParaOPainel() = runBlocking {
        System.setProperty("brirotor.painel", url)
        // With the property set, a client built with another base still reaches the local panel,
        // so the property takes precedence over the constructor argument.
        assertEquals("Revenda Demo", PainelHttp("https://painel.example").config("demo")?.nome)
        // Base vazia continua "sem painel".
        assertEquals(RespostaConfig.NaoEncontrado, PainelHttp("").consultar("demo"))
    }

    @Test
    fun registroBloqueadoETesteRecusado() = runBlocking {
        val http = PainelHttp(url)
        val aparelho = DadosAparelho("02:00:00:00:00:01", "123456", "Robolectric", "2.0.11")
        // On refusal, registrar returns the panel's message as a String, and teste returns a
        // failed Result carrying it.
        assertEquals("Este painel de testes não libera aparelhos.", http.registrar("demo", aparelho, "ana", 1))
        assertEquals("Teste grátis indisponível neste painel.", http.teste("demo", aparelho.mac, "k").exceptionOrNull()?.message)
    }

    @Test
    fun ativacaoDaTvEsperaEDepoisEntrega() = runBlocking {
        // The queue feeds the session: the first code is the initial one, and each later draw
        // removes the next one.
        val codigos = ArrayDeque(listOf("ABCD2345", "WXYZ6789"))
        // Outro aparelho já mostra o primeiro código: o painel o recusa e a sessão sorteia outro.
        assertEquals(RespostaAtivacao.SemAtivacao, AtivacaoHttp(url).consultar("ABCD-2345", "outra-tv"))
        val sessao = SessaoAtivacao(codigoInicial = codigos.removeFirst(), sortear = { codigos.removeFirst() })
        var esperas = 0
        // intervaloMs = 1 keeps polling fast. The lambda runs once per wait, and on the third wait
        // it activates sessao.codigo, which by then is the second code because the first was
        // refused.
        val entregue = sessao.aguardar(AtivacaoHttp(url), "esta-tv", intervaloMs = 1) {
            // Depois de algumas esperas, a pessoa ativa o código que está na tela.
            if (++esperas == 3) painel.ativar(sessao.codigo, "ana", "s3nha")
        }
        // Delivery carries the code that was actually activated plus the credentials, and checking
        // it again afterwards gives SemAtivacao.
        assertEquals(RespostaAtivacao.Entregue("WXYZ6789", "ana", "s3nha"), entregue)
        assertTrue(esperas >= 3)
        // Entregue uma vez só.
        assertEquals(RespostaAtivacao.SemAtivacao, AtivacaoHttp(url).consultar("WXYZ6789", "esta-tv"))
    }

    @Test
    fun presencaUmAparelhoPorPerfil() = runBlocking {
        val http = PresencaHttp(url)
        // The first device to enter a free profile becomes owner, with no occupant.
        val livre = http.presenca("demo", "c1", "p1", "AA", TipoAparelho.CELULAR, "entrar")!!
        assertTrue(livre.dono)
        assertNull(livre.ocupante)

        // A second device on the same profile is not owner and sees the first one's type.
        // RegraPresenca turns this into a prompt, and emUso reports p1 as busy.
        val tomado = http.presenca("demo", "c1", "p1", "BB", TipoAparelho.TV, "entrar")!!
        assertFalse(tomado.dono)
        assertEquals(TipoAparelho.CELULAR, tomado.ocupante?.tipo)
        assertEquals(AoEscolher.Perguntar(TipoAparelho.CELULAR), RegraPresenca.aoEscolher(Result.success(tomado)))
        assertEquals(mapOf("p1" to TipoAparelho.CELULAR), RegraPresenca.emUso(http.lista("demo", "c1", "BB"), 0))

        // A TV força a entrada: o celular perde a vaga na renovação.
        assertTrue(http.presenca("demo", "c1", "p1", "BB", TipoAparelho.TV, "entrar", forcar = true)!!.dono)
        // After the forced takeover, the phone's renewal reply makes aoManter return Perdeu.
        val perdeu = http.presenca("demo", "c1", "p1", "AA", TipoAparelho.CELULAR, "renovar")
        assertEquals(AoManter.Perdeu, RegraPresenca.aoManter(Result.success(perdeu!!)))
        // Ao sair, a vaga fica livre.
        http.presenca("demo", "c1", "p1", "BB", TipoAparelho.TV, "sair")
        // Once BB leaves, the list seen by AA shows no occupied profile.
        assertTrue(http.lista("demo", "c1", "AA")!!.ocupados.isEmpty())
    }
}
