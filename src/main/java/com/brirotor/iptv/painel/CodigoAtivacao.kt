package com.brirotor.iptv.painel

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

/**
 * O código de ativação: 8 caracteres do ALFABETO, que não tem 0, 1, I nem O.
 */
object CodigoAtivacao {

    const val TAMANHO = 8
    const val ALFABETO = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

    /** Sorteia um código de TAMANHO caracteres do ALFABETO. */
    fun gerar(random: Random = SecureRandom()): String {
        return (1..TAMANHO).map { ALFABETO[random.nextInt(ALFABETO.length)] }.joinToString("")
    }

    /**
     * Tira hífens e espaços e passa para maiúsculas; devolve null se o resultado não
     * tiver TAMANHO caracteres, todos do ALFABETO.
     */
    fun normalizar(texto: String): String? {
        val limpo = texto.replace("-", "").filterNot(Char::isWhitespace).uppercase(Locale.ROOT)
        return if (limpo.length == TAMANHO && limpo.all { it in ALFABETO }) limpo else null
    }

    /** Formata como XXXX-XXXX; vazio se o texto não for um código válido. */
    fun formatar(texto: String): String {
        val codigo = normalizar(texto) ?: return ""
        return "${codigo.substring(0, 4)}-${codigo.substring(4)}"
    }
}
