/*
 * Describes one renewal plan shown in the app; porMes and novaValidade may be null.
 */
package com.brirotor.iptv.renovacao

data class PlanoApp(
    val id: String,
    val nome: String,
    val meses: Int,
    val valorAPagar: Long,
    val taxa: Long,
    val porMes: Long?,
    val economia: Long,
    val novaValidade: String?,
    val atual: Boolean,
)
