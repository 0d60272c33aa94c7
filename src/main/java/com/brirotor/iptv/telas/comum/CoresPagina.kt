package com.brirotor.iptv.telas.comum

/**
 * When centro is null, arte falls back to fundo.
 */
data class CoresPagina(val fundo: Int, val centro: Int?) {
    /** Cor da arte: o centro, se houver, senão o fundo. */
    val arte get() = centro ?: fundo
}
