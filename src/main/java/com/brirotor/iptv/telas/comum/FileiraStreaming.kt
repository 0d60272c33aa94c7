/*
 * Six row kinds; declaration order fixes each constant's ordinal.
 */
package com.brirotor.iptv.telas.comum

enum class FileiraStreaming {
    TOP_10,
    CONTINUAR,
    SERIES_ATUALIZADAS,
    FILMES_ATUALIZADOS,
    CATEGORIAS_FILMES,
    CATEGORIAS_SERIES
}
