/*
 * Refusal record: a perfil and motivo, with optional chave and para.
 */
package com.brirotor.iptv.painel

data class Recusado(
    val perfil: String,
    val chave: String?,
    val motivo: String,
    val para: String? = null,
)
