/*
 * Serves as a DisposableEffect result that both unregisters a lifecycle observer and runs a final
 * save callback, with the order inside dispose as the comment there explains.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Stops observing lifecycle events and saves the progress once more when the effect leaves.
 */
class SalvarProgressoAoSair(
    private val ciclo: Lifecycle,
    private val obs: LifecycleEventObserver,
    private val salvar: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        ciclo.removeObserver(obs)
        // Runs after the observer is removed, so this final save is not followed by one from a
        // late event.
        salvar()
    }
}
