/*
 * Lets a DisposableEffect hand MotorRenovacao's stop call to Compose, so parar runs when that
 * effect is disposed.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.runtime.DisposableEffectResult

/** Para o motor quando o efeito é descartado. */
class PararMotorRenovacao(
    private val motor: MotorRenovacao,
) : DisposableEffectResult {
    /**
     * Stops the engine when the composition leaves, so it does not keep polling after the screen
     * closes.
     */
    override fun dispose() {
        motor.parar()
    }
}
