package com.brirotor.iptv.dados

/** Metadados vindos do TMDB. */
data class FichaTmdb(
    val tmdbId: Int,
    val logo: String? = null,
    val estudio: String? = null,
    val fundo: String? = null,
    val sinopse: String? = null,
    val minutos: Int? = null,
    val elenco: List<PessoaVod> = emptyList()
)
