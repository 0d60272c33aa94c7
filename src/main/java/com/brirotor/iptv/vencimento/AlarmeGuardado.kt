package com.brirotor.iptv.vencimento

/** A cópia do vencimento guardada no aparelho, para a notificação funcionar sem o app aberto. */
data class AlarmeGuardado(
    val provedor: String,
    val usuario: String,
    val venceEm: Long,
    val dias: Int,
    val teste: Boolean,
)
