/*
 * Turns a span function of scope, index and item into the scope-and-index span callback of a lazy
 * grid, by looking the item up in itens.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.brirotor.iptv.Item

class LarguraGradeGenero(
    private val span: (LazyGridItemSpanScope, Int, Item) -> GridItemSpan,
    private val itens: List<Item>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Passes the item at the index to span, so width can depend on the item; the same list must
     * back the grid's item count.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, itens[index])
}
