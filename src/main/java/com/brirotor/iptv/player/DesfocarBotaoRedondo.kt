/*
 * Used by BotaoRedondoPlayer's DisposableEffect, so a removed button reports lost focus.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.DisposableEffectResult

// Ao descartar o efeito, avisa que o foco saiu.
class DesfocarBotaoRedondo(private val aoFocar: (Boolean) -> Unit) : DisposableEffectResult {

    /**
     * Runs when the button leaves composition, so the focus flag never stays true.
     */
    override fun dispose() {
        // In PlayerBlack this clears focado when it still names this button.
        aoFocar(false)
    }
}
