/*
 * Performs one keyed load and hands the value to a store callback under the same key. carrega is a
 * plain function called in the current coroutine, so a blocking loader holds that thread until it
 * returns.
 */
package com.brirotor.iptv.nav

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class CarregarChave<K, V>(
    private val carrega: (K) -> V,
    private val k: K,
    private val guarda: (K, V) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching keeps a failing load from propagating; a failure simply leaves nothing
        // stored.
        val resultado = runCatching { carrega(k) }
        // Only stores the value if the load succeeded and the scope was not cancelled meanwhile
        if (resultado.isSuccess && scope.isActive) {
            guarda(k, resultado.getOrThrow())
        }
    }
}
