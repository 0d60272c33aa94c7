/*
 * A suspend lambda object that sets the shared route state to Rota.Entrar when invoked, ignoring
 * its scope.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Leva para a tela de Entrar. */
internal class RedirecionarParaEntrar(
    private val rotaState: MutableState<Rota>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only moves the route; pending data, error and busy flags are left unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Writing the MutableState recomposes whatever reads the route.
        rotaState.value = Rota.Entrar
    }
}
