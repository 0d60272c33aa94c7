package com.brirotor.iptv.telas.comum

import java.io.IOException
import java.net.URLEncoder

/**
 * Montagem de links externos, puramente por string. O botão "Quero testar" abre
 * o WhatsApp com o MAC da TV já na mensagem.
 */
object Links {

    /**
     * Constrói o link do WhatsApp para o número dado, com o MAC na mensagem.
     *
     * - O número pode vir com máscara ou espaços: só os dígitos são mantidos.
     * - Devolve nulo quando sobram menos de 8 dígitos.
     */
    @Throws(IOException::class)
    fun whatsapp(numero: String, mac: String): String? {
        // Keeps only digits, so "+55 (11) 9 1234-5678" becomes "5511912345678", the form wa.me
        // expects in its path.
        val digitos = numero.filter { it.isDigit() }
        if (digitos.length < 8) return null
        // The whole message is URL-encoded, spaces become "+", so a MAC with colons stays inside
        // the text parameter.
        val texto = URLEncoder.encode("Quero testar o Ekko Play. MAC: $mac", "UTF-8")
        return "https://wa.me/$digitos?text=$texto"
    }
}
