package com.brirotor.iptv.dados

/** Um ator com id TMDB. */
data class AtorTmdb(
    val id: Int,
    val nome: String,
    val foto: String?,
    val oficio: String,
    val nascimento: String?,
    val cidade: String?,
    val bio: String?,
)
