package com.brirotor.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerInlinePlayerLambdaLambdaInlinedOnDisposeClosure38x37x1(
    internal val exo: ExoPlayer,
    internal val listener: PlayerInlinePlayerLClosure1x1x1
) : DisposableEffectResult {
    /**
     * The listener is removed before release so no callback reaches the effect state after it
     * leaves composition.
     */
    override fun dispose() {
        exo.removeListener(listener)
        exo.release()
    }
}
