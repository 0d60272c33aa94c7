/*
 * Checks the expiry rules against one fixed instant: when a notice is built, when the popup shows
 * in the daily and SEMPRE modes, the popup's title and list-line texts, and which day's window the
 * next notification falls in. Every expected value is a whole number of days away from that
 * instant.
 */
package com.brirotor.iptv.vencimento

import com.brirotor.iptv.dados.InfoConta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegrasVencimentoTest {
    private val dia = 86_400_000L
    // 10/03/2025 12:00 em Brasília (15:00 UTC).
    private val agora = 1_741_618_800_000L
    private fun info(vence: Long, teste: Boolean = false, status: String = "Active") =
        InfoConta(status, vence, null, teste, null, null, agora)

    @Test
    fun avisoSoDentroDaAntecedenciaEAntesDeVencer() {
        val cfg = ConfigVencimento(dias = 3)
        // Expiry two days out with a three-day lead gives a notice with 2 days and the date 10/03
        // plus two, 12/03/2025.
        val a = RegrasVencimento.aviso(info(agora + 2 * dia), "ana", cfg, 0)!!
        assertEquals(AvisoVencimento("ana", 2, agora + 2 * dia, "12/03/2025", false, RegrasVencimento.diaBrasilia(agora)), a)
        // Each case here gives no notice: four days out is past the lead, one millisecond before
        // agora is already expired, and a non-Active status or a disabled config also gives none.
        assertNull(RegrasVencimento.aviso(info(agora + 4 * dia), "ana", cfg, 0))
        assertNull(RegrasVencimento.aviso(info(agora - 1), "ana", cfg, 0))
        assertNull(RegrasVencimento.aviso(info(agora + dia, status = "Expired"), "ana", cfg, 0))
        assertNull(RegrasVencimento.aviso(info(agora + dia), "ana", cfg.copy(ligado = false), 0))
    }

    @Test
    fun popupUmaVezPorDiaOuSempreUmaVezPorAbertura() {
        val diaria = ConfigVencimento()
        // Daily mode shows the popup when it was never shown or was last shown on an earlier day
        // (9 before 10), but not twice on day 10. SEMPRE repeats on the same day, but the last
        // argument set to true still suppresses it.
        assertTrue(RegrasVencimento.deveMostrar(diaria, null, 10, false))
        assertFalse(RegrasVencimento.deveMostrar(diaria, 10, 10, false))
        assertTrue(RegrasVencimento.deveMostrar(diaria, 9, 10, false))
        val sempre = ConfigVencimento(mostrar = MostrarAviso.SEMPRE)
        assertTrue(RegrasVencimento.deveMostrar(sempre, 10, 10, false))
        assertFalse(RegrasVencimento.deveMostrar(sempre, null, 10, true))
    }

    @Test
    fun textosDoPopup() {
        val a = AvisoVencimento("ana", 0, 0, "10/03/2025", false, 0)
        // A value of 0 days gives "hoje" and 1 gives "amanhã". The test flag changes the wording
        // to "Seu teste termina".
        assertEquals("Sua lista vence hoje", RegrasVencimento.titulo(a))
        assertEquals("Seu teste termina amanhã", RegrasVencimento.titulo(a.copy(dias = 1, teste = true)))
        assertEquals("Sua lista vence em 6 dias", RegrasVencimento.titulo(a.copy(dias = 6)))
        assertEquals("Lista ana · válida até hoje, 10/03/2025", RegrasVencimento.linhaLista(a))
    }

    @Test
    fun proximaNotificacaoPulaODiaJaNotificadoEAJanelaFechada() {
        val hoje = RegrasVencimento.diaBrasilia(agora)
        val vence = agora + 3 * dia
        // Meio-dia: a janela de hoje (9h-11h) já fechou.
        assertEquals(RegrasVencimento.inicioDaJanela(hoje + 1), RegrasVencimento.proximaNotificacao(vence, 5, agora, null))
        // With day hoje+1 already notified, the next notification moves to hoje+2's window. An
        // expiry half a day ahead, at midnight in Brasília, gives null.
        assertEquals(RegrasVencimento.inicioDaJanela(hoje + 2), RegrasVencimento.proximaNotificacao(vence, 5, agora, hoje + 1))
        assertNull(RegrasVencimento.proximaNotificacao(agora + dia / 2, 5, agora, null))
    }
}
