/*
 * Returned from a DisposableEffect, so leaving composition releases the wrapped NucleoPlayer.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult

class LiberarNucleoPlayer(private val nucleo: NucleoPlayer) : DisposableEffectResult {
    override fun dispose() = nucleo.liberar()
}
