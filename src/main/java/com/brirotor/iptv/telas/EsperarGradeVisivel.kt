/*
 * Suspend block that waits until a lazy grid has laid out at least one visible item, then returns
 * that count, so a caller can hold off until the grid shows something.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Suspende até a grade ter pelo menos um item visível e devolve essa contagem
internal class EsperarGradeVisivel(
    private val grade: LazyGridState,
) : suspend (CoroutineScope) -> Int {
    /**
     * Reads layout info inside snapshotFlow, so the count is re-read on each layout change; first
     * suspends until a non-empty layout appears and then stops collecting.
     */
    override suspend fun invoke(scope: CoroutineScope): Int = snapshotFlow {
        grade.layoutInfo.visibleItemsInfo.size
    }.first { contagem -> contagem > 0 }
}
