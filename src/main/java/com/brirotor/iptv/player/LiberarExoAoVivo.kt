/*
 * The disposal step for a live ExoPlayer and its error listener, returned from a DisposableEffect
 * so both go when the player leaves composition.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Tears down the live player: the listener is removed first, then the Exo is released.
 */
class LiberarExoAoVivo(
    private val exo: ExoPlayer,
    private val ouvinte: OuvinteErroAoVivo,
) : DisposableEffectResult {
    override fun dispose() {
        // The same ouvinte instance that was added must be passed here for removal to match.
        exo.removeListener(ouvinte)
        // Release comes last. The listener is already gone, so it gets no callbacks during
        // teardown.
        exo.release()
    }
}
