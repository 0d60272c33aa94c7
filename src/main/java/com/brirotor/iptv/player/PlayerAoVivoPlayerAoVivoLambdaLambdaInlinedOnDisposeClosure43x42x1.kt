package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Unregisters the live screen's lifecycle observer when the effect is disposed.
 */
class PlayerAoVivoPlayerAoVivoLambdaLambdaInlinedOnDisposeClosure43x42x1(
    private val ciclo: Lifecycle,
    private val obs: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = ciclo.removeObserver(obs)
}
