/*
 * Bridges ExoPlayer errors into Compose state: any playback error sets a shared Boolean that
 * composables reading it observe.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Only reports playback errors, setting the shared flag. It never clears the flag.
 */
class OuvinteErroAoVivo internal constructor(private val erro: MutableState<Boolean>) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Set on every error; the exception's details are not kept.
        erro.value = true
    }
}
