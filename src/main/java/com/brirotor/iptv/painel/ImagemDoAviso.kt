package com.brirotor.iptv.painel

/**
 * Regras da imagem de um aviso: formato real pelos bytes, limites de tamanho e
 * de tempo, e o fator de redução.
 */
object ImagemDoAviso {
    const val LADO_MAX = 1280
    const val MAX_BYTES = 2 * 1024 * 1024
    const val TEMPO_MS = 5_000L

    /** Formato pelos bytes, nunca pelo nome. */
    fun formato(c: ByteArray): String? = when {
        c.size >= 8 && c[0] == 0x89.toByte() && c[1] == 'P'.code.toByte() &&
            c[2] == 'N'.code.toByte() && c[3] == 'G'.code.toByte() -> "png"
        c.size >= 3 && c[0] == 0xFF.toByte() && c[1] == 0xD8.toByte() &&
            c[2] == 0xFF.toByte() -> "jpg"
        c.size >= 12 && String(c, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(c, 8, 4, Charsets.US_ASCII) == "" -> ""
        else -> null
    }

    /** Fator de redução, em potências de 2, para a maior aresta não passar de [ladoMax]. */
    fun amostra(largura: Int, altura: Int, ladoMax: Int = LADO_MAX): Int {
        var fator = 1
        while (maxOf(largura, altura) / fator > ladoMax) fator *= 2
        return fator
    }
}
