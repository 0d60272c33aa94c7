package com.brirotor.iptv.dados

/**
 * Um crédito na filmografia/elenco de um ator.
 *
 * @param serie se o crédito é de uma série.
 */
data class CreditoAtor(
    val titulo: String,
    val tituloOriginal: String?,
    val ano: String?,
    val papel: String?,
    val serie: Boolean
)
