/*
 * Renders ConteudoSenha wired to an EstadoSenha kept in remember, and presses keypad keys through
 * their content descriptions. Each press replaces the state with estado.tecla(t). The test checks
 * the wrong-code message, that Apagar and Limpar empty what was typed, and that the right code
 * finishes the state exactly once.
 */
package com.brirotor.iptv.telas.ajustes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.EstadoSenha
import com.brirotor.iptv.telas.comum.ModoSenha
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** O teclado da senha de adultos, ligado ao estado como a tela de senha faz. */
@RunWith(RobolectricTestRunner::class)
class ConteudoSenhaTest {
    @get:Rule val regra = createComposeRule()

    /**
     * Keys are found by content description, so the digits and the words Apagar and Limpar must
     * match the keypad's accessibility labels.
     */
    private fun teclar(vararg t: String) = t.forEach { regra.onNodeWithContentDescription(it).performClick() }

    @Test fun senhaErradaAvisaECertaLibera() {
        var liberou = 0
        // Reassigned on every recomposition, so the assertions inside runOnIdle read the latest
        // state rather than the first one.
        lateinit var atual: EstadoSenha
        regra.setContent {
            var estado by remember { mutableStateOf(EstadoSenha.de(ModoSenha.LIBERAR, "2580")) }
            atual = estado
            ConteudoSenha(Familia.CEL_EM_PE, estado, { t -> estado = estado.tecla(t); if (estado.terminou) liberou++ })
        }
        regra.onNodeWithText("Conteúdo adulto").assertExists()
        teclar("1", "2", "3", "4")
        regra.onNodeWithText("Senha incorreta. Tente de novo.").assertExists()
        // Typing "259", erasing one digit and adding "8" gives "258". Limpar then clears
        // everything, so digitado ends empty.
        teclar("2", "5", "9", "Apagar", "8", "Limpar")
        regra.runOnIdle { assertEquals("", atual.digitado) }
        teclar("2", "5", "8", "0")
        regra.runOnIdle { assertEquals(1, liberou); assertTrue(atual.terminou) }
    }
}
