/*
 * Suspend function object whose invocation fetches categories for its stored profile and kind from
 * Repo.
 */
package com.brirotor.iptv

import kotlinx.coroutines.CoroutineScope

internal class LoadCategoriesCoroutine(
    private val profile: Profile,
    private val kind: Kind
) : suspend (CoroutineScope) -> List<Cat> {
    override suspend operator fun invoke(scope: CoroutineScope): List<Cat> =
        Repo.categories(profile, kind)
}
