package com.brirotor.iptv.player

import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.Programa

/**
 * A matemática pura da barra ao vivo.
 */
internal object RegrasBarraAoVivo {
    /** Espera máxima entre duas atualizações da barra. */
    const val ATUALIZAR_MS = 30_000L

    /**
     * O estado da barra no instante [agora], ou `null` se não há guia a mostrar
     * (sem programas, ou sem programa no ar nem a seguir).
     */
    fun estado(progs: List<Programa>?, agora: Long): EstadoBarraAoVivo? {
        // A null or empty list gives null, meaning the bar is hidden.
        if (progs.isNullOrEmpty()) return null
        val atual = GradeEpg.noAr(progs, agora)
        val proximo = GradeEpg.aSeguir(progs, agora, 1).firstOrNull()
        // One of the two alone is enough to show the bar. Progress is 0 when nothing is on air.
        if (atual == null && proximo == null) return null
        return EstadoBarraAoVivo(
            atual = atual,
            progresso = atual?.let { GradeEpg.progresso(it, agora) } ?: 0f,
            proximo = proximo,
        )
    }

    /**
     * Quantos ms esperar a partir de [agora] pela próxima atualização do estado: até o fim
     * do atual ou o começo do próximo, o que vier primeiro, entre 1s e 30s.
     */
    fun esperaMs(e: EstadoBarraAoVivo?, agora: Long): Long {
        // Only transitions after agora count. One at or before agora is ignored, so the wait never
        // targets the past.
        val proximaVirada = listOfNotNull(e?.atual?.fim, e?.proximo?.inicio)
            .filter { it > agora }.minOrNull()
        return if (proximaVirada != null) {
            ((proximaVirada - agora) * 1000).coerceIn(1_000, ATUALIZAR_MS)
        } else {
            // With no state or no future transition, the bar waits the full 30s.
            ATUALIZAR_MS
        }
    }
}
