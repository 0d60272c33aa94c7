/*
 * Loads series details for one item as a suspend function value; the coroutine scope it receives
 * is ignored, and whatever Repo.seriesInfo returns or throws passes straight to the caller.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import com.brirotor.iptv.SeriesData
import kotlinx.coroutines.CoroutineScope

internal class CarregarSerieVod(
    private val p: Profile,
    private val s: Item,
) : suspend (CoroutineScope) -> SeriesData {
    /**
     * Uses seriesId when it is present and falls back to the item's own id when it is null.
     */
    override suspend operator fun invoke(scope: CoroutineScope): SeriesData = Repo.seriesInfo(p, s.seriesId ?: s.id)
}
