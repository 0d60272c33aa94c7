package com.brirotor.iptv.telas.comum

/** O que o cartão de episódio mostra: título limpo, duração e a etiqueta de progresso. */
data class EpisodioFormatado(val titulo: String, val duracao: String?, val etiquetaChip: String?)
