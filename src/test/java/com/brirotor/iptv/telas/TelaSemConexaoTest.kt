/*
 * Drives TelaSemConexao under Robolectric with the compose clock advanced by hand. It feeds the
 * screen a queue of scripted EstadoConta answers and records the order in which its callbacks run.
 * Each automatic retry takes the next answer from the queue. The tests move virtual time in
 * 12-second steps and check three things: the attempt counter, the message shown after a failed
 * retry, and the stop once the limit is reached.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import com.brirotor.iptv.nav.Familia
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** O aviso de sem conexão tenta de novo sozinho a cada 12 s, até 5 tentativas, e segue o desfecho. */
@RunWith(RobolectricTestRunner::class)
class TelaSemConexaoTest {
    @get:Rule val regra = createComposeRule()
    /**
     * Collects "tentou", "voltar" and "pagamento" in call order, so each assertion checks both
     * which callbacks fired and in what sequence.
     */
    private val feitos = mutableListOf<String>()
    private val info = InfoConta("Active", null, null, false, null, null, null)

    /**
     * Each retry takes the next answer. A retry past the end of the queue would make removeFirst
     * throw NoSuchElementException, so each test passes exactly as many answers as the retries it
     * expects.
     */
    private fun tela(vararg respostas: EstadoConta) {
        val fila = ArrayDeque(respostas.toList())
        regra.setContent {
            TelaSemConexao(Familia.CEL_EM_PE, { feitos += "tentou"; fila.removeFirst() }, { feitos += "voltar" }, { feitos += "pagamento" }, emptyList())
        }
    }

    /**
     * advanceTimeBy moves the virtual compose clock, not wall time. waitForIdle then lets
     * recomposition and launched work settle before the next assertion.
     */
    private fun passar(segundos: Int) { regra.mainClock.advanceTimeBy(segundos * 1_000L); regra.waitForIdle() }

    @Test
    fun tentaSozinhoEVoltaQuandoARedeVolta() {
        // The first retry fails and leaves the counter at attempt 3 of 5. The second returns Ok,
        // which ends in the voltar callback.
        tela(EstadoConta.SemConexao, EstadoConta.Ok(info))
        regra.onNodeWithText("Nova tentativa em 12 s · tentativa 2 de 5").assertExists()
        passar(12)
        regra.onNodeWithText("O servidor não respondeu").assertExists()
        regra.onNodeWithText("Nova tentativa em 12 s · tentativa 3 de 5").assertExists()
        passar(12)
        assertEquals(listOf("tentou", "tentou", "voltar"), feitos)
    }

    @Test
    fun contaVencidaLevaAoAvisoDePagamento() {
        tela(EstadoConta.Vencida(info))
        passar(12)
        assertEquals(listOf("tentou", "pagamento"), feitos)
    }

    @Test
    fun paraDeTentarSozinhoNoLimite() {
        // The counter starts at "2 de 5", so four automatic retries reach the limit. Advancing 60
        // s (5 × 12) goes past the point where a fifth retry would run, yet exactly 4 calls are
        // recorded.
        tela(EstadoConta.SemConexao, EstadoConta.SemConexao, EstadoConta.SemConexao, EstadoConta.SemConexao)
        regra.onNodeWithText("Confira a internet. O app tenta de novo sozinho.").assertExists()
        passar(60)
        regra.onNodeWithText("O app parou de tentar sozinho. Use Tentar agora.").assertExists()
        regra.onNodeWithText("Confira a internet e toque em Tentar agora.").assertExists()
        assertEquals(4, feitos.size)
    }
}
