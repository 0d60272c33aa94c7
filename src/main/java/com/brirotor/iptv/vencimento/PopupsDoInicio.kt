/*
 * Picks the single start-up popup to show: expiry wins when both are pending, and null means none.
 */
package com.brirotor.iptv.vencimento

object PopupsDoInicio {

    enum class Popup { VENCIMENTO, ATUALIZACAO }

    fun daVez(vencimento: Boolean, atualizacao: Boolean): Popup? = when {
        vencimento -> Popup.VENCIMENTO
        atualizacao -> Popup.ATUALIZACAO
        else -> null
    }
}
