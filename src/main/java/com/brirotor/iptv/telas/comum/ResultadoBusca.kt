package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/**
 * Resultado agrupado de uma busca: canais e VODs. Puro, sem Android.
 */
data class ResultadoBusca(val canais: List<Item>, val vods: List<Item>) {
    /**
     * True only when both lists are empty; one non-empty list is enough to show results.
     */
    val vazio: Boolean get() = canais.isEmpty() && vods.isEmpty()
}
