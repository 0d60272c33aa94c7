package com.brirotor.iptv.telas

/** Ficha completa de um filme. */
internal data class FichaFilme(
    val titulo: String,
    val logo: String?,
    val estudio: String?,
    val relev: Int?,
    val ano: String?,
    val dur: String?,
    val generos: String?,
    val selo: String?,
    val sinopse: String?,
    val fundo: String?,
)
