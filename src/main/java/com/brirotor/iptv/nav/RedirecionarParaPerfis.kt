/*
 * A suspend lambda object that, when invoked, sets the shared route state to Rota.Perfis.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class RedirecionarParaPerfis(
    private val rota: MutableState<Rota>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the call only routes to the profiles screen.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Anything reading rota recomposes.
        rota.value = Rota.Perfis
    }
}
