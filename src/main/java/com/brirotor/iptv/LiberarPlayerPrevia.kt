/*
 * Dispose result of the preview player's effect: when the composable leaves composition, it
 * detaches the error listener attached at setup and then frees the player.
 */
package com.brirotor.iptv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class LiberarPlayerPrevia(
    internal val exo: ExoPlayer,
    internal val listener: OuvinteErroPrevia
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
