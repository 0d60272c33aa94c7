/*
 * Player listener for the inline preview; the flag it sets hides the video surface until a new url
 * clears it.
 */
package com.brirotor.iptv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Any playback error only sets the flag; the UI reacts to it, and the error details are dropped.
 */
class OuvinteErroPrevia internal constructor(
    internal val erro: MutableState<Boolean>
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        erro.value = true
    }
}
