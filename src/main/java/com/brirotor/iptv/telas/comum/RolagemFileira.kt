/*
 * Returns the scroll shift that brings an item plus its margins into view; negative shifts back,
 * zero keeps it.
 */
package com.brirotor.iptv.telas.comum

internal object RolagemFileira {
    fun distancia(
        offset: Float,
        tamanho: Float,
        area: Float,
        folgaInicio: Float,
        folgaFim: Float,
    ): Float {
        if (area <= 0f || tamanho <= 0f) return 0f
        val inicio = offset - folgaInicio
        val fim = offset + tamanho + folgaFim
        return when {
            inicio < 0f -> inicio
            // Too big to fit: align the start.
            fim - inicio > area -> inicio
            fim > area -> fim - area
            else -> 0f
        }
    }
}
