/*
 * Checks Assinatura.resumo, which turns an InfoConta and a current time into a summary. The
 * summary holds a situation, the days-left text, the validity date, the fraction of the term left,
 * a connections line and an alert flag. Times are fixed milliseconds and the zone is UTC, so dates
 * and day counts do not depend on the machine running the test.
 */
package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.dados.InfoConta
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AssinaturaTest {
    private val utc = TimeZone.getTimeZone("UTC")
    private val dia = 86_400_000L
    private val agora = 1_750_000_000_000L
    /**
     * Every case starts 20 days before agora with 1 of 2 connections in use. Only the expiry, the
     * status and the server clock change.
     */
    private fun info(vence: Long?, status: String = "Active", servidor: Long? = null) =
        InfoConta(status, vence, agora - 20 * dia, false, 1, 2, servidor)

    @Test
    fun emDiaMostraOQueFaltaEAFracaoQueResta() {
        val r = Assinatura.resumo(info(agora + 10 * dia), agora, fuso = utc)
        assertEquals(SituacaoLista.ATIVA, r.situacao)
        assertEquals("Faltam 10 dias", r.falta)
        assertEquals(Assinatura.data(agora + 10 * dia, utc), r.validade)
        // The term started 20 days ago and ends in 10, so 10 of its 30 days remain: 1/3.
        assertEquals(1f / 3, r.fracao, 0.001f)
        assertEquals("1 de 2 em uso", r.conexoes)
        assertFalse(r.alerta)
        // Two days left turns alerta on, where ten days did not. A null expiry gives a full
        // fraction of 1.
        assertTrue(Assinatura.resumo(info(agora + 2 * dia), agora, fuso = utc).alerta)
        assertEquals(1f, Assinatura.resumo(info(null), agora, fuso = utc).fracao)
    }

    @Test
    fun vencidaRecusadaESemResposta() {
        // O relógio do servidor vale mais que o do aparelho.
        val vencida = Assinatura.resumo(info(agora + dia, servidor = agora + 2 * dia), agora, fuso = utc)
        assertEquals(SituacaoLista.VENCIDA, vencida.situacao)
        assertEquals(0f, vencida.fracao)
        // A status of "Expired" alone makes it expired, even with a future expiry date. The
        // recusada flag gives RECUSADA, and a null info gives CONSULTANDO, or SEM_CONEXAO when
        // semConexao is set.
        assertEquals(SituacaoLista.VENCIDA, Assinatura.resumo(info(agora + dia, status = "Expired"), agora).situacao)
        assertEquals(SituacaoLista.RECUSADA, Assinatura.resumo(info(agora + dia), agora, recusada = true).situacao)
        assertEquals(SituacaoLista.CONSULTANDO, Assinatura.resumo(null, agora).situacao)
        assertEquals(SituacaoLista.SEM_CONEXAO, Assinatura.resumo(null, agora, semConexao = true).situacao)
    }
}
