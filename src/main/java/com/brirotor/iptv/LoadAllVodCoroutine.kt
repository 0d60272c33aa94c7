/*
 * Suspend block the section screen hands to the IO loader for searches outside the live kind; it
 * returns Repo.all.
 */
package com.brirotor.iptv

import kotlinx.coroutines.CoroutineScope

/**
 * Loads every item of this kind for the profile, ignoring categories.
 */
internal class LoadAllVodCoroutine(
    private val profile: Profile,
    private val kind: Kind
) : suspend (CoroutineScope) -> List<Item> {
    override suspend operator fun invoke(scope: CoroutineScope): List<Item> =
        Repo.all(profile, kind)
}
