/*
 * Tests VerificaLista, which runs a supplied account check and turns the resulting EstadoConta
 * into a message or a renewal callback. The first test goes through lembrarVerificaLista inside
 * composition and changes the answer between calls. The second builds VerificaLista directly on an
 * unconfined scope, so calls run inline, and a CompletableDeferred controls when each check ends.
 */
package com.brirotor.iptv.telas.vencimento

import androidx.compose.ui.test.junit4.createComposeRule
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Já renovei": confere a conta de novo e mostra o recado do resultado. */
@RunWith(RobolectricTestRunner::class)
class VerificaListaTest {
    @get:Rule val regra = createComposeRule()
    private val info = InfoConta("Expired", 0L, null, false, null, null, null)

    @Test fun recadoDeCadaResultadoERenovada() {
        var resposta: EstadoConta = EstadoConta.Vencida(info)
        var renovada = false
        lateinit var v: VerificaLista
        // The check reads resposta when it runs, so reassigning the var changes the result of the
        // next conferir.
        regra.setContent { v = lembrarVerificaLista({ resposta }, { renovada = true }, "Ainda vencida") }
        regra.runOnIdle { v.conferir() }
        regra.runOnIdle { assertEquals("Ainda vencida", v.recado) }
        resposta = EstadoConta.SemConexao
        regra.runOnIdle { v.conferir() }
        // The no-connection text here is built in; only the expired text was passed in.
        regra.runOnIdle { assertEquals("Sem conexão. Confira a internet e tente de novo.", v.recado) }
        resposta = EstadoConta.Ok(info)
        regra.runOnIdle { v.conferir() }
        // Ok clears recado, calls the renewal callback and turns verificando off.
        regra.runOnIdle { assertTrue(renovada); assertEquals(null, v.recado); assertFalse(v.verificando) }
    }

    @Test fun umaConferenciaPorVezEUmaFalhaNaoTravaOBotao() {
        // Unconfined runs the coroutine at once in the caller's thread. The empty handler absorbs
        // the failed check's exception, and SupervisorJob keeps that failure from cancelling the
        // scope before the next call.
        val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined + CoroutineExceptionHandler { _, _ -> })
        var chamadas = 0
        var pendente = CompletableDeferred<EstadoConta>()
        val v = VerificaLista(escopo, { chamadas++; pendente.await() }, {}, "vencida", "sem", "recusada")
        // The second call arrives while the first is still awaiting, and it is ignored.
        v.conferir(); v.conferir()
        assertEquals(1, chamadas)
        // A failed check still has to turn verificando off, or later taps would be ignored.
        pendente.completeExceptionally(IllegalStateException("rede"))
        assertFalse(v.verificando)
        // This deferred is already complete, so the next check ends inline and shows the third
        // message argument.
        pendente = CompletableDeferred(EstadoConta.Recusada)
        v.conferir()
        assertEquals(2, chamadas)
        assertEquals("recusada", v.recado)
    }
}
