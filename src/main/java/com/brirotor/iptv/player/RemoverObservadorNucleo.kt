/*
 * Pairs one Lifecycle with one observer and removes exactly that observer in dispose, for use as a
 * DisposableEffect result.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Detaches the lifecycle observer when the effect leaves, so events stop reaching a disposed
 * screen.
 */
class RemoverObservadorNucleo(
    private val ciclo: Lifecycle,
    private val obs: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = ciclo.removeObserver(obs)
}
