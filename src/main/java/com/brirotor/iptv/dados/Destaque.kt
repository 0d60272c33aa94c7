/*
 * Bundles an item and its metadata with optional logo, studio, release and background values for a
 * highlighted entry.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta

data class Destaque(
    val item: Item,
    val meta: Meta,
    val logo: String?,
    val estudio: String? = null,
    val lancamento: String? = null,
    val fundo: String? = null
) {
    /**
     * Recomputed on each read by passing the meta backdrop, fundo and item logo to
     * CapaHorizontal.escolher.
     */
    val arte: ArteHorizontal
        get() = CapaHorizontal.escolher(meta.backdrop, fundo, item.logo)
}
