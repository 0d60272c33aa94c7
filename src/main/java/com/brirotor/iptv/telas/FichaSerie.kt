/*
 * Holds a series' display data; unlike FichaFilme it is public and lacks estudio and dur.
 */
package com.brirotor.iptv.telas

data class FichaSerie(
    val titulo: String,
    val logo: String?,
    val relev: Int?,
    val ano: String?,
    val generos: String?,
    val selo: String?,
    val sinopse: String?,
    val fundo: String?,
)
