package com.brirotor.iptv.dados

/** Metadados extras do TMDB pra um filme/série. */
data class TituloTmdb(
    val logo: String?,
    val estudio: String?,
    val lancamento: String?,
    val minutos: Int? = null,
    val generos: String? = null,
    val nota: Double? = null,
    val temporadas: Int? = null,
    val fundo: String? = null,
)
