package com.brirotor.iptv.vencimento

/**
 * "Sua lista vence em [dias] dias": o aviso já calculado. [data] é dd/MM/yyyy e [hoje] o dia
 * civil de Brasília em que ele foi calculado.
 */
data class AvisoVencimento(
    val usuario: String,
    val dias: Int,
    val venceEm: Long,
    val data: String,
    val teste: Boolean,
    val hoje: Long,
)
