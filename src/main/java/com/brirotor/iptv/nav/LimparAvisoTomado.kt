/*
 * Returned from PerfisComPresenca's DisposableEffect, so the profile-taken warning is cleared when
 * the chooser leaves composition.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.DisposableEffectResult

/**
 * Ao descartar o efeito, zera o estado de aviso de perfil tomado.
 * `DisposableEffectResult` é o tipo exigido pela API de efeitos
 * descartáveis do Compose.
 */
class LimparAvisoTomado(private val estado: EstadoPresenca) : DisposableEffectResult {
    /**
     * The chooser's next appearance starts with no warning shown.
     */
    override fun dispose() {
        // This only clears the flag and leaves the open dialog untouched.
        estado.avisoTomado = false
    }
}
