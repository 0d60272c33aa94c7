package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/**
 * Um gênero com tudo que pertence a ele, separado por formato.
 */
data class GeneroStreaming(
    val nome: String,
    val filmes: List<Item>,
    val series: List<Item>,
) {
    /**
     * Counts items per format. An item that is both movie and series in this genre counts twice.
     */
    val total: Int get() = filmes.size + series.size
}
