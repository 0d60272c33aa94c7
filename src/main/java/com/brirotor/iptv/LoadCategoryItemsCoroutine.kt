/*
 * Suspend block that loads one category's items. When the profile is flagged as xtream, the id
 * "__all" calls Repo.all, and any other id calls Repo.byCategory with that id.
 */
package com.brirotor.iptv

import kotlinx.coroutines.CoroutineScope

/**
 * Non-Xtream profiles always fall back to the m3u playlist, ignoring cid and kind.
 */
internal class LoadCategoryItemsCoroutine(
    private val ehXtream: Boolean,
    private val profile: Profile,
    private val cid: String,
    private val kind: Kind
) : suspend (CoroutineScope) -> List<Item> {
    override suspend operator fun invoke(scope: CoroutineScope): List<Item> =
        if (!ehXtream) Repo.m3u(profile.m3uUrl)
        else when (cid) {
            "__all" -> Repo.all(profile, kind)
            else -> Repo.byCategory(profile, kind, cid)
        }
}
