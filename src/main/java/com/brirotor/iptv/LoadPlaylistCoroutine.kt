/*
 * Suspend function object that loads playlist items from the profile's m3u URL via Repo.
 */
package com.brirotor.iptv

import kotlinx.coroutines.CoroutineScope

internal class LoadPlaylistCoroutine(private val profile: Profile) : suspend (CoroutineScope) -> List<Item> {
    override suspend operator fun invoke(scope: CoroutineScope): List<Item> =
        Repo.m3u(profile.m3uUrl)
}
