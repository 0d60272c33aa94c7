package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.dados.InfoConta
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * O resumo da assinatura, calculado num lugar só.
 */
object Assinatura {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private const val DIA = 24 * 60 * 60 * 1000L

    // As datas saem sempre em pt-BR.
    private val PT_BR: Locale = Locale.forLanguageTag("pt-BR")

    /**
     * A data de um instante em dd/MM/yyyy, no fuso dado.
     */
    fun data(ms: Long, fuso: TimeZone = TimeZone.getDefault()): String =
        SimpleDateFormat("dd/MM/yyyy", PT_BR).apply { timeZone = fuso }.format(Date(ms))

    /** Quanto falta até vencer, em dias. */
    fun faltaTexto(dias: Long): String =
        when {
            // Zero or a negative count (already due) both read "Vence hoje".
            dias <= 0 -> "Vence hoje"
            dias == 1L -> "Falta 1 dia"
            else -> "Faltam $dias dias"
        }

    /**
     * Dias inteiros do dia de hoje até o dia de vencer, pelo calendário no
     * fuso dado, não por períodos de 24 horas.
     */
    fun diasAte(vence: Long, agora: Long, fuso: TimeZone = TimeZone.getDefault()): Long =
        diaDoCalendario(vence, fuso) - diaDoCalendario(agora, fuso)

    /**
     * The zone offset (DST included) is added before dividing, and floorDiv rounds instants before
     * 1970 down correctly. For example, 23:00 and 01:00 the next day are 1 day apart even though
     * only 2 hours passed.
     */
    private fun diaDoCalendario(ms: Long, fuso: TimeZone): Long =
        Math.floorDiv(ms + fuso.getOffset(ms), DIA)

    fun resumo(
        info: InfoConta?,
        agoraAparelho: Long,
        semConexao: Boolean = false,
        recusada: Boolean = false,
        fuso: TimeZone = TimeZone.getDefault(),
    ): ResumoAssinatura {
        // A refusal wins over everything else, even when account info exists.
        if (recusada) {
            return ResumoAssinatura(
                situacao = SituacaoLista.RECUSADA,
                titulo = "Recusada",
                validade = null,
                falta = null,
                alerta = true,
                fracao = 0f, linhaLista = "O servidor recusou este usuário", conexoes = null,
            )
        }
        // With no info, the state only tells apart a failed query from one still running.
        if (info == null) {
            return if (semConexao) {
                ResumoAssinatura(
                    situacao = SituacaoLista.SEM_CONEXAO,
                    titulo = "Sem conexão",
                    validade = null,
                    falta = null,
                    alerta = false,
                    fracao = 0f, linhaLista = "Não foi possível consultar", conexoes = null,
                )
            } else {
                ResumoAssinatura(
                    situacao = SituacaoLista.CONSULTANDO,
                    titulo = "Consultando…",
                    validade = null,
                    falta = null,
                    alerta = false,
                    fracao = 0f, linhaLista = "Consultando…", conexoes = null,
                )
            }
        }

        // Vencida quando o status diz "expired" ou quando a data já passou.
        // O relógio do servidor, se veio, vale mais que o do aparelho.
        val agora: Long = info.agoraServidor ?: agoraAparelho
        val vence: Long? = info.venceEm
        val ativas = info.conexoesAtivas
        val max = info.conexoesMax
        val conexoes: String? = if (ativas != null && max != null) "$ativas de $max em uso" else null
        // A due instant equal to now already counts as expired.
        val vencida = "expired".equals(info.status, ignoreCase = true) || (vence != null && vence <= agora)

        if (vencida) {
            return ResumoAssinatura(
                situacao = SituacaoLista.VENCIDA,
                titulo = "Vencido",
                validade = vence?.let { data(it, fuso) },
                falta = null,
                alerta = true,
                fracao = 0f,
                linhaLista = if (vence != null) "Vencida em ${data(vence, fuso)}" else "Vencida",
                conexoes = conexoes,
            )
        }
        // With no due date and not expired, the account is treated as active with full life.
        if (vence == null) {
            return ResumoAssinatura(
                situacao = SituacaoLista.ATIVA,
                titulo = "Ativo",
                validade = null,
                falta = null,
                alerta = false,
                fracao = 1f,
                linhaLista = "Sem data de validade",
                conexoes = conexoes,
            )
        }

        val dias = diasAte(vence, agora, fuso)
        // Sem uma data de criação plausível (antes do vencimento), conta a
        // vida a partir de 30 dias antes do vencimento.
        val criadaEm = info.criadaEm
        // criadaEm must be between 1 and before the due date; 0, negative or later than the due
        // date would make the span invalid, so in that case it falls back to 30 days before.
        val inicio = if (criadaEm != null && criadaEm in 1 until vence) criadaEm else vence - 30 * DIA
        // The span is never zero here, since inicio < vence. For example, 10 days left out of 30
        // gives 0.33; the clamp covers a clock set before the start.
        val fracao = ((vence - agora).toFloat() / (vence - inicio).toFloat()).coerceIn(0f, 1f)
        return ResumoAssinatura(
            situacao = SituacaoLista.ATIVA,
            titulo = "Ativo",
            validade = data(vence, fuso),
            falta = faltaTexto(dias),
            alerta = dias <= 3,
            fracao = fracao,
            linhaLista = "Em dia · vence ${data(vence, fuso)}",
            conexoes = conexoes,
        )
    }
}
