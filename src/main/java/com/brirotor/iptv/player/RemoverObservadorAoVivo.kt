/*
 * Holds the lifecycle and the observer that PlayerAoVivo registered, so its effect can return this
 * object and have removeObserver run on disposal.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Unregisters the live screen's lifecycle observer when the effect is disposed.
 */
class RemoverObservadorAoVivo(
    private val ciclo: Lifecycle,
    private val obs: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = ciclo.removeObserver(obs)
}
