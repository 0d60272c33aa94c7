/*
 * Dispose result of the full-screen player's effect: on leaving composition it saves progress for
 * the current item, then detaches the error listener and frees the player. The item comes through
 * a state the screen refreshes on every recomposition.
 */
package com.brirotor.iptv

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class SalvarELiberarPlayerScreen(
    internal val itemRef: MutableState<Item?>,
    internal val exo: ExoPlayer,
    internal val listener: OuvinteErroPlayerScreen,
    internal val scope: DisposableEffectScope,
    internal val context: Context
) : DisposableEffectResult {
    /**
     * Progress is read before release, because currentPosition and duration are not valid once the
     * player has been released.
     */
    override fun dispose() {
        val mediaAtual = itemRef.value
        // A null item skips saving, and runCatching keeps a failing save from stopping the
        // listener removal and the release below.
        if (mediaAtual != null) {
            // Salva a posição atual e a duração antes de liberar o player
            runCatching { ProgressStore.save(context, mediaAtual, exo.currentPosition, exo.duration) }
        }
        exo.removeListener(listener)
        exo.release()
    }
}
