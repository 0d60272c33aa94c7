package com.brirotor.iptv

/**
 * Every field is optional, so an item with no metadata is just Meta().
 */
data class Meta(
    val plot: String? = null, val genero: String? = null, val avaliacao: String? = null,
    val ano: String? = null, val duracao: String? = null, val elenco: String? = null, val adicionado: String? = null,
    // meta opcional do TMDB (fica null enquanto não resolvida).
    val backdrop: String? = null,   // backdrop do TMDB
    val temporadas: Int? = null,    // nº de temporadas (séries)
    val tmdbId: Int? = null,        // id no TMDB
)
