package com.brirotor.iptv.dados

/**
 * Informações da linha Xtream.
 *
 * @param venceEmSeg vencimento da linha, em segundos, ou null quando não há.
 * @param teste marca a linha de teste.
 */
data class LinhaXtream(
    val venceEmSeg: Long?,
    val teste: Boolean,
)
