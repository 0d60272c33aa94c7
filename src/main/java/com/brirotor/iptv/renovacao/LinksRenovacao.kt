package com.brirotor.iptv.renovacao

import java.net.URLEncoder

/**
 * Monta os links de contato do modo promocional.
 *
 * Sem telefone válido (menos de 10 dígitos) não há link.
 */
object LinksRenovacao {

    /**
     * Preenche `{usuario}`, `{data}` e `{mac}` no modelo; data ausente vira "—".
     */
    fun mensagem(modelo: String, usuario: String, data: String?, mac: String): String =
        modelo.replace("{usuario}", usuario)
            .replace("{data}", data ?: "—")
            .replace("{mac}", mac)

    /**
     * Link `wa.me` já com a mensagem pronta.
     */
    fun whatsapp(
        numero: String?,
        modelo: String,
        usuario: String,
        data: String?,
        mac: String,
    ): String? {
        // The phone must have at least 10 digits after stripping non-digits, or no link is built.
        val digitos = telefoneValido(numero) ?: return null
        // The filled-in message is form-encoded, so spaces become "+" in the query.
        val texto = URLEncoder.encode(mensagem(modelo, usuario, data, mac), "UTF-8")
        return "https://wa.me/$digitos?text=$texto"
    }

    /** `tel:` discável, ou `null` sem telefone utilizável. */
    fun ligar(numero: String?): String? =
        telefoneValido(numero)?.let { "tel:+$it" }

    private fun telefoneValido(numero: String?): String? {
        val digitos = numero?.filter { it.isDigit() } ?: return null
        // Numbers are used as given with no country code added; "tel:+" assumes the digits already
        // include one.
        return digitos.takeIf { it.length >= 10 }
    }
}
