package com.brirotor.iptv.painel

/**
 * Decide, pura (sem Context), o que mostrar agora:
 *  - dedup por id (o 1º vence),
 *  - aviso expirado (`ateMs` em `[1, agora]`) fica fora,
 *  - já mostrado nesta sessão ([mostradosNaSessao]) fica fora,
 *  - a frequência: SEMPRE sempre; DIARIA uma vez por dia de Brasília; UMA_VEZ só se nunca mostrado.
 */
object SelecaoAvisos {
    private const val BRASILIA = 3 * 3600_000L
    private const val DIA = 86_400_000L

    /** "Dia de Brasília" de um instante (UTC-3). */
    fun diaBrasilia(ms: Long): Long = Math.floorDiv(ms - BRASILIA, DIA)

    fun paraMostrar(
        recebidos: List<AvisoPainel>,
        agoraMs: Long,
        memoria: MemoriaAvisos,
        mostradosNaSessao: Set<Int>,
    ): List<AvisoPainel> {
        val hoje = diaBrasilia(agoraMs)
        return recebidos
            .distinctBy { it.id }
            .filter { aviso ->
                if (aviso.id in mostradosNaSessao) return@filter false
                // expirado: fora
                if (aviso.ateMs in 1..agoraMs) return@filter false
                val ultimo = memoria.diaMostrado(aviso.id)
                when (aviso.frequencia) {
                    FrequenciaAviso.SEMPRE -> true
                    // Comparing the stored day with today lets a daily notice reappear after
                    // midnight in Brasília, even within hours.
                    FrequenciaAviso.DIARIA -> ultimo == null || ultimo != hoje
                    FrequenciaAviso.UMA_VEZ -> ultimo == null
                }
            }
    }
}
