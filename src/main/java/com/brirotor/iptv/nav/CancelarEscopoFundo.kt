/*
 * Returned from a DisposableEffect body so that one background CoroutineScope is owned by that
 * effect; it keeps no state beyond the scope reference.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class CancelarEscopoFundo(
    private val fundo: CoroutineScope
) : DisposableEffectResult {
    /**
     * Cancelling the background scope on disposal stops its coroutines once the effect leaves
     * composition.
     */
    override fun dispose() {
        fundo.cancel()
    }
}
