package com.brirotor.iptv.nav

import android.content.pm.ActivityInfo
import com.brirotor.iptv.conta.Formato

/**
 * Regra ÚNICA de disposição.
 *
 * - Entrada fica sempre em pé.
 * - EM PÉ: vertical pelo sensor. DEITADO: horizontal pelo sensor. Auto segue a orientação atual.
 * - TV não tem orientação forçada.
 */
object Disposicao {

    /**
     * TV overrides the chosen format. AUTO follows paisagemAgora, so the family can change when
     * the device rotates.
     */
    fun familia(ehTv: Boolean, formato: Formato?, paisagemAgora: Boolean): Familia = when {
        ehTv -> Familia.TV
        formato === Formato.EM_PE -> Familia.CEL_EM_PE
        formato === Formato.DEITADO -> Familia.CEL_DEITADO
        // EM AUTO: layout casa com a orientação do aparelho (gira sozinho).
        else -> if (paisagemAgora) Familia.CEL_DEITADO else Familia.CEL_EM_PE
    }

    /** Orientação forçada para a rota (UNSPECIFIED = sem orientação forçada). */
    fun orientacao(ehTv: Boolean, formato: Formato?, rota: Rota): Int {
        // TV never gets a forced orientation, even on the Entrar route.
        if (ehTv) return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // Entrar is always portrait, whatever the chosen format.
        if (rota == Rota.Entrar) return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // Formats are compared by identity (===).
        return when {
            formato === Formato.EM_PE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            formato === Formato.DEITADO -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED // auto: sem orientação forçada
        }
    }
}
