package com.brirotor.iptv.telas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brirotor.iptv.conexao.Conector
import com.brirotor.iptv.conexao.Resultado
import com.brirotor.iptv.conexao.XtreamRepo
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.painel.AtivacaoHttp
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.DadosAparelho
import com.brirotor.iptv.painel.PainelFonte
import com.brirotor.iptv.painel.RespostaConfig
import com.brirotor.iptv.painel.SessaoAtivacao
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import revenda.PainelRevenda
import xtream.ServidorXtream

/** "Entrar": o que é digitado vai à conexão, que recusa campo vazio; na TV, a ativação pelo painel. */
@RunWith(RobolectricTestRunner::class)
class TelaEntrarTest {
    @get:Rule val regra = createComposeRule()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val host = "http://127.0.0.1:${xtream.iniciar()}"
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"), host)
    private val enderecoPainel = "http://127.0.0.1:${painel.iniciar()}"
    private val semPainel = object : PainelFonte {
        override suspend fun consultar(slug: String) = RespostaConfig.SemConexao
        override suspend fun registrar(slug: String, aparelho: DadosAparelho, usuario: String, dnsId: Int?) = TODO()
        override suspend fun teste(slug: String, mac: String, chave: String) = TODO()
    }
    private val revenda = ConfigRevenda(true, "", "Demo", emptyList(), null, null, "", "", teste = false)

    @After fun parar() { xtream.parar(); painel.parar() }

    private fun tela(familia: Familia, sessao: SessaoAtivacao, aoPlano: (String, String, String) -> Unit = { _, _, _ -> }, aoEntrar: (String, String, String) -> String?) {
        regra.setContent {
            var erro by remember { mutableStateOf<String?>(null) }
            TelaEntrar(
                familia, null, "", revenda, "00:11:22:33:44:55", "2.0.11", erro, false,
                { p, u, s -> erro = aoEntrar(p, u, s) }, {}, enderecoPainel, AtivacaoHttp(enderecoPainel), "chave-tv",
                sessao.codigo, sessao, aoPlano,
            )
        }
    }

    @Test
    fun entraComEnderecoUsuarioESenhaERecusaCampoVazio() {
        val conector = Conector(semPainel, XtreamRepo, tempoPorDnsMs = 5_000)
        var ultimo: Resultado? = null
        tela(Familia.CEL_EM_PE, SessaoAtivacao("ABCDEFGH")) { p, u, s ->
            ultimo = runBlocking { conector.conectar(p, u, s) }
            (ultimo as? Resultado.Erro)?.mensagem
        }
        val campos = regra.onAllNodes(hasSetTextAction())
        val entrar = regra.onNode(hasText("Entrar") and hasClickAction())
        campos[0].performTextInput(host)
        campos[1].performTextInput("demo")
        entrar.performScrollTo().performClick()
        regra.onNodeWithText("Digite o usuário e a senha.").assertExists()
        campos[2].performTextInput("demo123")
        entrar.performScrollTo().performClick()
        regra.waitForIdle()
        assertEquals(Resultado.Ok(host, null, null, null), ultimo)
    }

    @Test
    fun naTvEntraQuandoOPainelAtivaOCodigo() {
        painel.ativar("ABCDEFGH", "demo", "demo123")
        var plano: Triple<String, String, String>? = null
        tela(Familia.TV, SessaoAtivacao("ABCDEFGH"), { p, u, s -> plano = Triple(p, u, s) }) { _, _, _ -> null }
        regra.onNodeWithText("ABCD-EFGH").assertExists()
        regra.waitUntil(10_000) { plano != null }
        assertEquals(Triple("", "demo", "demo123"), plano)
    }
}
