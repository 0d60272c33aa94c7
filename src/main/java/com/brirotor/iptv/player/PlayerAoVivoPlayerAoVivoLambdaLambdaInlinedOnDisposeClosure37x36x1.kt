package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Tears down the live player: the listener is removed first, then the Exo is released.
 */
class PlayerAoVivoPlayerAoVivoLambdaLambdaInlinedOnDisposeClosure37x36x1(
    private val exo: ExoPlayer,
    private val ouvinte: PlayerAoVivoPlayerAoVivoLClosure1x1x1,
) : DisposableEffectResult {
    override fun dispose() {
        exo.removeListener(ouvinte)
        // Release comes last. The listener is already gone, so it gets no callbacks during
        // teardown.
        exo.release()
    }
}
