package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/**
 * Carrosséis do Streaming: Top 10, últimas séries atualizadas, últimos filmes atualizados e o
 * catálogo de Filmes e Séries.
 */
data class ConteudoStreaming(
    val top10: List<Item>,
    val seriesAtualizadas: List<Item>,
    val filmesAtualizados: List<Item>,
    val filmes: List<Item> = emptyList(),
    val series: List<Item> = emptyList(),
)
