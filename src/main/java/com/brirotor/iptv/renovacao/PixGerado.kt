/*
 * Holds one generated Pix charge as an immutable value; recebidoMono defaults to zero when
 * omitted.
 */
package com.brirotor.iptv.renovacao

data class PixGerado(
    val id: String,
    val valor: Long,
    val valorAPagar: Long,
    val taxa: Long,
    val copiaCola: String?,
    val pagina: String?,
    val expiraEm: Long?,
    val beneficiario: String?,
    val agora: Long,
    val recebidoMono: Long = 0L
)
