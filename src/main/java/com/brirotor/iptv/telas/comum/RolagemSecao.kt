/*
 * Scroll targets for sections, never below zero.
 */
package com.brirotor.iptv.telas.comum

internal object RolagemSecao {
    fun alvo(atual: Int, topo: Int, altura: Int, area: Int): Int {
        if (altura <= 0 || area <= 0) return atual
        val fim = topo + altura
        val alvo = when {
            // Fits and sits below the top: reveal its end, e.g. topo 500, altura 300, area 600
            // from atual 0 gives 200.
            altura <= area && topo >= atual && fim > atual + area -> fim - area
            altura <= area && topo >= atual -> atual
            else -> topo
        }
        return maxOf(0, alvo)
    }

    fun alvoComDestaque(atual: Int, fim: Int, area: Int): Int {
        if (fim <= 0 || area <= 0) return atual
        return maxOf(0, fim - area)
    }
}
