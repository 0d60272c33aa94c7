/*
 * Pairs an ItemAjuste with a title, subtitle and two flags that default to false.
 */
package com.brirotor.iptv.telas.comum

data class LinhaAjuste(
    val item: ItemAjuste,
    val titulo: String,
    val subtitulo: String,
    val largo: Boolean = false,
    val perigo: Boolean = false
)
