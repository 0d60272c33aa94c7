package com.brirotor.iptv.vencimento

import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import com.brirotor.iptv.telas.comum.Assinatura
import java.util.TimeZone

/**
 * As regras de quando avisar: só se ligado e se a lista está mesmo dentro da
 * antecedência combinada; e o corte de um aviso por dia.
 *
 * A data conversa sempre no fuso de Brasília: não importa o país em que o
 * dispositivo está nem o GMT dele, a régua do aviso é uma só.
 */
object RegrasVencimento {

    /** America/Sao_Paulo: horário de Brasília. */
    val BRASILIA: TimeZone = TimeZone.getTimeZone("America/Sao_Paulo")

    private const val DIA = 86_400_000L

    /**
     * [agoraAparelho] é o recurso de último caso, para quando não se sabe a
     * hora do servidor. Onde ela existir, vale a hora do servidor do painel.
     */
    fun aviso(
        info: InfoConta?,
        usuario: String,
        cfg: ConfigVencimento,
        agoraAparelho: Long,
    ): AvisoVencimento? {
        if (info == null || !cfg.ligado) return null
        val vence = info.venceEm ?: return null
        // Without the server time, the device clock is used. A wrong clock on the device then
        // shifts "dias" and the daily cutoff.
        val agora = info.agoraServidor ?: agoraAparelho
        // Já expirou não é "aviso".
        if (info.status.equals("expired", ignoreCase = true) || vence <= agora) return null
        val dias = Assinatura.diasAte(vence, agora, BRASILIA)
        // Negative or beyond the configured advance: no warning. dias is within 0..cfg.dias here,
        // so toInt does not overflow.
        if (dias < 0 || dias > cfg.dias) return null
        return AvisoVencimento(
            usuario = usuario,
            dias = dias.toInt(),
            venceEm = vence,
            data = Assinatura.data(vence, BRASILIA),
            teste = info.teste,
            hoje = diaBrasilia(agora),
        )
    }

    /** Um instante vira o número do dia civil de Brasília. */
    fun diaBrasilia(ms: Long): Long =
        Math.floorDiv(ms + BRASILIA.getOffset(ms), DIA)

    /**
     * Se o aviso sobe de fato: no máximo uma vez por abertura e, fora do modo
     * SEMPRE, uma vez por dia.
     */
    fun deveMostrar(
        cfg: ConfigVencimento,
        diaJaMostrado: Long?,
        hoje: Long,
        jaNestaAbertura: Boolean,
    ): Boolean {
        if (jaNestaAbertura) return false
        if (cfg.mostrar == MostrarAviso.SEMPRE) return true
        // A null day means it was never shown, so the warning goes up.
        return diaJaMostrado == null || diaJaMostrado != hoje
    }

    /** "Sua lista vence hoje" / "amanhã" / "em 6 dias". */
    fun titulo(a: AvisoVencimento): String {
        val quem = if (a.teste) "Seu teste termina" else "Sua lista vence"
        return when (a.dias) {
            0 -> "$quem hoje"
            1 -> "$quem amanhã"
            else -> "$quem em ${a.dias} dias"
        }
    }

    /**
     * Conta e validade na mesma linha. Dia 0 ganha o "hoje" na frente da data.
     */
    fun linhaLista(a: AvisoVencimento): String {
        val ate = if (a.dias == 0) "hoje, ${a.data}" else a.data
        return "Lista ${a.usuario} · válida até $ate"
    }

    /**
     * Início da janela (9h de Brasília) do [dia] civil de Brasília, em ms.
     * O deslocamento do fuso é lido no próprio instante, porque pode mudar
     * (horário de verão).
     */
    fun inicioDaJanela(dia: Long): Long {
        // Treats the day as if its midnight were at UTC, adds 9 hours, then subtracts the Brasília
        // offset read at that moment. With offset -3h, day 20000 gives 20000 × 86,400,000 +
        // 32,400,000 + 10,800,000, which is 12:00 UTC, i.e. 9h in Brasília.
        val base = dia * DIA + HORA_JANELA * 3_600_000L
        return base - BRASILIA.getOffset(base)
    }

    /**
     * Devolve o próximo momento, dentro da janela das 9h de Brasília, em que a
     * conta ainda está na antecedência do aviso, ou null se não sobra nenhum.
     * O dia já notificado é pulado.
     */
    fun proximaNotificacao(
        venceEm: Long,
        dias: Int,
        agora: Long,
        ultimoDiaNotificado: Long?,
    ): Long? {
        val aoVencer = diaBrasilia(venceEm)
        // Starts at the first day inside the advance window, but never before today, so days that
        // have already passed are not scanned.
        val inicio = maxOf(aoVencer - dias, diaBrasilia(agora))
        for (dia in inicio..aoVencer) {
            val instante = inicioDaJanela(dia)
            // A janela desse dia já fechou, ou só abre depois do vencimento.
            if (instante + JANELA_MS <= agora || instante >= venceEm) continue
            // Dia já notificado.
            if (ultimoDiaNotificado != null && dia == ultimoDiaNotificado) continue
            return maxOf(instante, agora)
        }
        return null
    }

    /**
     * O texto do agendamento, para quando o painel continua fora: só com o
     * vencimento guardado, no mesmo dia civil de Brasília, independentemente
     * do fuso do aparelho. Se conseguiu ler a conta, vale a leitura.
     */
    fun avisoDaNotificacao(
        g: AlarmeGuardado,
        lida: EstadoConta?,
        agora: Long,
    ): AvisoVencimento? {
        // Only the advance comes from the saved alarm. The other fields take the ConfigVencimento
        // defaults, and "ligado" is not changed here.
        val cfg = ConfigVencimento(dias = g.dias)
        return when (lida) {
            is EstadoConta.Ok -> aviso(lida.info, g.usuario, cfg, agora)
            is EstadoConta.Vencida, EstadoConta.Recusada -> null
            // Without a reading, the saved expiry is rebuilt as an active account with no server
            // time, so the device clock is used.
            EstadoConta.SemConexao, null ->
                aviso(InfoConta("Active", g.venceEm, null, g.teste, null, null, null), g.usuario, cfg, agora)
        }
    }

    /** A janela do dia começa às 9h de Brasília e vale 2 horas. */
    const val HORA_JANELA = 9
    const val JANELA_MS = 2 * 3_600_000L
}
