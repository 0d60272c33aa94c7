package com.brirotor.iptv.renovacao

/**
 * Deixa o telefone legível: tira máscara, tira o indicativo do Brasil e põe no formato
 * (XX) XXXXX-XXXX ou (XX) XXXX-XXXX.
 */
object Telefones {
    fun bonito(numero: String): String {
        var digitos = numero.filter(Char::isDigit)
        // Se vier com o indicativo do Brasil (55) na frente, tira para exibir só o DDD + número.
        if (digitos.length >= 12 && digitos.startsWith("55")) digitos = digitos.drop(2)
        return when (digitos.length) {
            // Eleven digits is DDD plus a nine-digit mobile: "11987654321" becomes "(11)
            // 98765-4321".
            11 -> "(${digitos.take(2)}) ${digitos.substring(2, 7)}-${digitos.substring(7)}"
            // Ten digits is DDD plus an eight-digit landline: "1133334444" becomes "(11)
            // 3333-4444". Any other length is returned as bare digits.
            10 -> "(${digitos.take(2)}) ${digitos.substring(2, 6)}-${digitos.substring(6)}"
            else -> digitos
        }
    }
}
