/*
 * Player listener for the full-screen player that turns any playback error into a Compose flag;
 * while the flag is true, the screen shows a retry message.
 */
package com.brirotor.iptv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Sets the error flag on any PlaybackException and never clears it; resetting is up to the caller.
 */
class OuvinteErroPlayerScreen internal constructor(
    internal val erro: MutableState<Boolean>
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        erro.value = true
    }
}
