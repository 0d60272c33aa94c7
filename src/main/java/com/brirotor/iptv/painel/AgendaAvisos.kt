package com.brirotor.iptv.painel

/**
 * Regra de repetição da tela de aviso (pura, sem Android - testável). O intervalo normal é
 * de 30 min.
 */
object AgendaAvisos {
    /** Pausa entre um aviso e o seguinte. */
    const val ENTRE_AVISOS_MS = 1_500L

    /**
     * 30 minutes, which also serves as the ceiling for the backoff after failures.
     */
    const val INTERVALO_MS = 1_800_000L

    /**
     * Espera até a próxima tentativa após `falhas` seguidas: dobra a partir de 1 min, até no
     * máximo 30 min. Sem falhas, espera o intervalo normal.
     */
    fun esperaAposFalha(falhas: Int): Long =
        if (falhas <= 0) INTERVALO_MS
        else minOf(60_000L shl minOf(falhas - 1, 5), INTERVALO_MS)

    /**
     * Espera até a próxima tentativa de carga. Sem tentativa anterior, é imediata. Falha
     * escalona (1→2→4→…→30 min); o resultado fica sempre entre 0 e o intervalo.
     */
    fun espera(ultimaTentativaMs: Long?, falhas: Int, agoraMs: Long): Long {
        if (ultimaTentativaMs == null) return 0L
        val intervalo = esperaAposFalha(falhas)
        // Example: last attempt at 0, 2 failures (120 000 ms), now 50 000 gives 70 000; a clock
        // that went backwards is clamped to the interval.
        return (ultimaTentativaMs + intervalo - agoraMs).coerceIn(0L, intervalo)
    }

    /** Voltou ao app depois do intervalo longo? */
    fun novaAbertura(saiuEmMs: Long?, agoraMs: Long): Boolean =
        saiuEmMs != null && agoraMs - saiuEmMs >= INTERVALO_MS
}
