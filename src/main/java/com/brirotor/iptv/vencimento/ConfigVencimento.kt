package com.brirotor.iptv.vencimento

/**
 * Expiry warning settings; PADRAO holds the defaults used when no renewal block exists: on, 3
 * days, daily, notify.
 */
data class ConfigVencimento(
    val ligado: Boolean = true,
    val dias: Int = 3,
    val mostrar: MostrarAviso = MostrarAviso.DIARIA,
    val notificar: Boolean = true,
) {
    companion object {
        val PADRAO = ConfigVencimento()
    }
}
