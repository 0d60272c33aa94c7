package com.brirotor.iptv.renovacao

object BrCode {

    /**
     * Separa o código Pix no padrão EMV em seus campos: [id 2][tamanho 2][valor].
     * Devolve null se o formato estiver errado, sem “chutar” um campo torto.
     */
    fun campos(codigo: String): Map<String, String>? {
        val m = mutableMapOf<String, String>()
        var i = 0
        while (i < codigo.length) {
            // Each field needs four header characters; a trailing fragment shorter than that
            // rejects the whole code.
            if (i + 4 > codigo.length) return null
            val id = codigo.substring(i, i + 2)
            val tam = codigo.substring(i + 2, i + 4).toIntOrNull() ?: return null
            // The declared length must fit in what remains, so a truncated value returns null
            // instead of a short field.
            if (!id.all { it.isDigit() } || i + 4 + tam > codigo.length) return null
            // A repeated id keeps the last value.
            m[id] = codigo.substring(i + 4, i + 4 + tam)
            i += 4 + tam
        }
        return m
    }

    /** CRC16-CCITT (0x1021, inicial 0xFFFF) — o do padrão EMV/Pix, em hexadecimal. */
    fun crc16(texto: String): String {
        var crc = 0xFFFF
        for (b in texto.toByteArray(Charsets.UTF_8)) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) {
                // Shift left, xor with the polynomial when the top bit was set, then mask back to
                // 16 bits.
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                crc = crc and 0xFFFF
            }
        }
        return "%04X".format(crc)
    }

    /** Confere se o código não veio adulterado (valor mexido) ou cortado. */
    fun valido(codigo: String): Boolean {
        if (!codigo.startsWith("000201") || codigo.length < 12) return false
        val campos = campos(codigo) ?: return false
        val crc = campos["63"] ?: return false
        if (crc.length != 4) return false
        // The CRC covers everything up to and including the "6304" header, only the four hex
        // digits excluded.
        val semCrc = codigo.dropLast(4)
        // Requires the CRC field to be the last one, as length 04.
        if (!semCrc.endsWith("6304")) return false
        return codigo.takeLast(4).equals(crc16(semCrc), ignoreCase = true)
    }

    /** Nome do recebedor (campo 59), para mostrar “Pix para: X”. */
    fun nomeRecebedor(codigo: String): String? =
        campos(codigo)?.get("59")?.trim()?.takeIf { it.isNotEmpty() }
}
