package com.brirotor.iptv.telas.comum

/**
 * Recorte de um logo: posição (x, y) e tamanho.
 */
data class RecorteLogo(val x: Int, val y: Int, val largura: Int, val altura: Int)
