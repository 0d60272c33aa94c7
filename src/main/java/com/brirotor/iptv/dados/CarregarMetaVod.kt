/*
 * Calling it asks Repo.vodMeta for the item's id under the captured profile and returns that Meta
 * unchanged; any exception from the repository reaches the caller.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the profile and item so the metadata load can run later as a suspend block. The scope
 * is not used.
 */
internal class CarregarMetaVod(
    private val p: Profile,
    private val item: Item,
) : suspend (CoroutineScope) -> Meta {
    override suspend operator fun invoke(scope: CoroutineScope): Meta = Repo.vodMeta(p, item.id)
}
