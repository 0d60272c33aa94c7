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
import androidx.compose.ui.test.performTextReplacement
import com.brirotor.iptv.conta.MapArmazem
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.nav.Familia
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Criar, editar e escolher um perfil pelas telas, gravando em [Perfis] como o app faz. */
@RunWith(RobolectricTestRunner::class)
class TelaPerfisTest {
    @get:Rule val regra = createComposeRule()
    private val perfis = Perfis(MapArmazem())

    /** Como a navegação: salva e guarda o erro que o cadastro recusou. */
    private fun salvar(acao: () -> Unit): String? = runCatching(acao).exceptionOrNull()?.message

    @Test
    fun criaEditaEEscolhe() {
        var tela by mutableStateOf("novo")
        var escolhido: PerfilLocal? = null
        regra.setContent {
            var erro by remember { mutableStateOf<String?>(null) }
            when (tela) {
                "novo" -> TelaNovoPerfil(Familia.CEL_EM_PE, erro, 3, { n, i -> erro = salvar { perfis.criar(n, i) }; if (erro == null) tela = "lista" }, {})
                "editar" -> TelaEditarPerfil(Familia.CEL_EM_PE, perfis.listar().first(), erro, { n, i -> perfis.editar(perfis.listar().first().id, n, i); tela = "lista" }, {}, {})
                else -> TelaPerfis(Familia.TV, perfis.listar(), { escolhido = it }, {}, { tela = "editar" }, null, null, mapOf())
            }
        }
        val salvarBotao = regra.onNode(hasText("Salvar") and hasClickAction())
        // Nome vazio: o cadastro recusa e a tela mostra o motivo.
        salvarBotao.performScrollTo().performClick()
        regra.onNodeWithText("Digite um nome para o perfil.").assertExists()
        regra.onNode(hasSetTextAction()).performTextInput("Ana")
        salvarBotao.performScrollTo().performClick()
        assertEquals(listOf("Ana" to 3), perfis.listar().map { it.nome to it.icone })

        regra.onNodeWithText("Gerenciar perfis").performScrollTo().performClick()
        regra.onNodeWithText("Ana").performScrollTo().performClick()
        regra.onNode(hasSetTextAction()).performTextReplacement("Bia")
        regra.onNode(hasText("Salvar") and hasClickAction()).performScrollTo().performClick()
        assertEquals("Bia", perfis.listar().single().nome)

        regra.onNodeWithText("Bia").performScrollTo().performClick()
        assertEquals("Bia", escolhido?.nome)
    }
}
