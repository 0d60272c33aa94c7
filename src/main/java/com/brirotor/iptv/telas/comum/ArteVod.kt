package com.brirotor.iptv.telas.comum

import kotlin.math.max
import kotlin.math.sqrt

/**
 * A geometria da elipse da arte de filme e série.
 */
object ArteVod {
    // Centro da elipse, em fração da largura e da altura da área.
    const val CENTRO_X = 0.58f
    const val CENTRO_Y = 0.42f

    /**
     * Os dois raios da elipse, o da largura e o da altura: a maior distância
     * do centro à borda em cada eixo, vezes √2, pra elipse alcançar o canto
     * mais distante.
     */
    fun raiosDaElipse(largura: Float, altura: Float): Pair<Float, Float> {
        // For example, with a width of 1000, rx = 0.58 × 1000 × 1.414 ≈ 820.
        val k = sqrt(2.0).toFloat()
        val rx = max(CENTRO_X, 1f - CENTRO_X) * largura * k
        val ry = max(CENTRO_Y, 1f - CENTRO_Y) * altura * k
        return rx to ry
    }
}
