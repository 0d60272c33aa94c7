/*
 * Renders the settings, adult password and saved lists screens with callbacks that append strings
 * to feitos, then checks what was recorded and in what order. The botao helper finds a clickable
 * node by its text, scrolls to it when it can, and clicks it. Digits are typed by tapping one
 * button per character. Each test checks that a first tap only opens a confirmation and that the
 * callback runs only after the confirming step or the right password.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.ListaSalva
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.Assinatura
import com.brirotor.iptv.tema.EscalaTexto
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ajustes, listas salvas e a senha de adultos: cada ação chega a quem a tela recebeu. */
@RunWith(RobolectricTestRunner::class)
class TelaAjustesTest {
    @get:Rule val regra = createComposeRule()
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private val feitos = mutableListOf<String>()
    /**
     * performScrollTo fails when the node has no scrollable parent, so that failure is ignored and
     * the click still happens.
     */
    private fun botao(texto: String) = regra.onNode(hasText(texto) and hasClickAction()).also { runCatching { it.performScrollTo() } }.performClick()

    @Test
    fun sairDaListaPedeConfirmacaoETrocarSenhaGrava() {
        val nada = {}
        // Only the fifth callback (leave list) and the tenth (new password) record anything; the
        // rest are no-ops, and their meaning depends on position.
        val acoes = AcoesConfig(
            {}, nada, nada, nada, { feitos += "sair" }, nada, {}, {}, { _, _ -> }, { feitos += "senha:$it" }, nada, nada,
        )
        val dados = DadosConfig(
            "Ana", 0, "demo", "http://127.0.0.1", "00:11", "2.0.11", null,
            Assinatura.resumo(null, 0L, false, false), EscalaTexto.P100, null, Decodificador.entries.first(),
            TamanhoBuffer.entries.first(), null, listOf("DNS" to "127.0.0.1"),
        )
        regra.setContent { TelaConfig(Familia.CEL_EM_PE, dados, acoes) {} }
        botao("Sair desta lista")
        // The first tap only opens the confirmation, so nothing is recorded yet.
        assertEquals(emptyList<String>(), feitos)
        botao("Sair da lista")
        botao("Senha do conteúdo adulto")
        // Senha atual (0000 sem senha gravada), a nova e a repetição.
        "000012341234".forEach { botao(it.toString()) }
        assertEquals(listOf("sair", "senha:1234"), feitos)
    }

    @Test
    fun senhaDeAdultosSoLiberaComASenhaGravada() {
        // The stored password is "4321", so typing "1234" must not call the callback.
        regra.setContent { TelaSenhaAdulto(Familia.CEL_EM_PE, "4321") { feitos += "liberou" } }
        "1234".forEach { botao(it.toString()) }
        assertEquals(emptyList<String>(), feitos)
        "4321".forEach { botao(it.toString()) }
        assertEquals(listOf("liberou"), feitos)
    }

    @Test
    fun outraListaVencidaComSeloEUsarMostraARecusa() {
        val atual = Conta("", "demo", "demo123", "http://127.0.0.1:1")
        // venceEm = 0L, shown with the current time 0L, makes this list display the VENCIDA badge.
        val outra = ListaSalva("2", "Lista 2", Conta("", "ana", "s", "http://127.0.0.1:2"), venceEm = 0L)
        regra.setContent {
            // The use callback records the list name and returns "Não entrou", which the screen
            // shows as the refusal.
            TelaMinhasListas(
                Familia.CEL_EM_PE, listOf(ListaSalva("1", "Lista principal", atual), outra), atual, 0L,
                DadosEntrar(null, "00:11", "2.0.11"), { feitos += it.nome; "Não entrou" }, {}, { _, _, _ -> null }, {},
            )
        }
        regra.onNodeWithText("Lista em uso").assertExists()
        regra.onNodeWithText("VENCIDA").assertExists()
        // Using another list takes two taps: "Usar esta lista" opens a confirmation and "Usar
        // esta" confirms it.
        botao("Usar esta lista")
        botao("Usar esta")
        regra.onNodeWithText("Não entrou").assertExists()
        assertEquals(listOf("Lista 2"), feitos)
    }
}
