/*
 * Gives each index of itens a content type: every valid index yields null, and an index outside
 * the list throws.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.Item

class TipoConteudoGradeGenero(
    private val itens: List<Item>,
) : (Int) -> Any? {
    /**
     * Always gives null, so every item shares one content type.
     */
    override fun invoke(index: Int): Any? {
        itens[index]
        return null
    }
}
