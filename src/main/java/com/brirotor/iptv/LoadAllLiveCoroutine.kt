/*
 * Suspend block passed to the IO loader; it returns Repo.all for the stored profile and kind, so
 * the result spans every category.
 */
package com.brirotor.iptv

import kotlinx.coroutines.CoroutineScope

/**
 * Loads every item of this kind; the scope argument is unused.
 */
internal class LoadAllLiveCoroutine(
    private val profile: Profile,
    private val kind: Kind
) : suspend (CoroutineScope) -> List<Item> {
    override suspend operator fun invoke(scope: CoroutineScope): List<Item> =
        Repo.all(profile, kind)
}
