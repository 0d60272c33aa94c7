package com.brirotor.iptv.painel

import java.security.MessageDigest

/**
 * De Android ID para MAC e chave: o hash vira 6 bytes que parecem (mas não
 * são) um MAC, e 6 dígitos.
 */
object IdentidadeAparelho {

    /** Os 6 primeiros bytes do hash no formato de um MAC. */
    fun mac(androidId: String): String {
        val b = sha256("" + androidId).copyOf(6)
        // Liga o bit de endereço administrado localmente e desliga o de multicast.
        b[0] = ((b[0].toInt() or 2) and 1.inv()).toByte()
        return b.joinToString(":") { "".format(it.toInt() and 0xff) }
    }

    /** Seis dígitos tirados dos 4 primeiros bytes do hash. */
    fun chave(androidId: String): String =
        sha256("" + androidId)
            .take(4)
            .fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
            .rem(1_000_000)
            .toString()
            .padStart(6, '0')

    private fun sha256(texto: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(texto.toByteArray(Charsets.UTF_8))
}
