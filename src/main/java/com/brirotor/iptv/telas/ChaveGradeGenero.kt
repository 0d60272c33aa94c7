/*
 * Adapts a key function of index and item into the index-only key callback that a lazy grid takes.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.Item

class ChaveGradeGenero(
    private val chave: (Int, Item) -> Any,
    private val itens: List<Item>,
) : (Int) -> Any {
    /**
     * Builds the key from the index and the item at that index; an index outside itens throws.
     */
    override fun invoke(index: Int): Any = chave(index, itens[index])
}
