/*
 * Returned from a disposable effect to undo the player's full-screen changes when it leaves
 * composition.
 */
package com.brirotor.iptv.player

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/**
 * Restores what full-screen mode changed: the screen may sleep again, and the orientation returns
 * to the saved value.
 */
class DesfazerTelaCheia(
    private val view: View,
    private val act: Activity?,
    private val antes: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        // Cleared every time, even when the orientation cannot be restored.
        view.keepScreenOn = false
        // With no activity or saved orientation, the current one is left alone.
        if (act != null && antes != null) act.requestedOrientation = antes
    }
}
