package com.brirotor.iptv.desempenho

/**
 * Quem adivinha o emulador pela ficha, comparando os campos em minúsculo com
 * marcas conhecidas de emuladores.
 */
object RegraImagem {
    private val TRECHOS = listOf(
        "ranchu", "goldfish", "vbox86", "bluestacks", "android_x86", "genymotion",
        "qemu", "ldplayer", "microvirt", "waydroid", "sdk_gphone", "google_sdk",
        "android sdk built for", "emulator", "emu64",
    )
    /**
     * "nox" must match the whole field, since as a substring it would hit unrelated names.
     */
    private val CAMPO_INTEIRO = setOf("nox")
    private val INICIOS = listOf("generic", "sdk_", "vbox")

    /**
     * Sinal de emulador já apontado pela ficha, ou marca de emulador em algum
     * campo: em [CAMPO_INTEIRO] vale o nome todo, em [TRECHOS] vale o trecho e
     * em [INICIOS] vale o começo do campo.
     */
    fun emulador(f: FichaGrafica): Boolean {
        // Flags already set on the record win before any text comparison.
        if (f.qemu || f.rastroEmulador) return true
        val campos = listOf(
            f.fingerprint, f.hardware, f.model, f.manufacturer,
            f.product, f.device, f.brand,
        ).map { it.lowercase() }
        // One matching field is enough; the fields were lowercased first, so every list entry must
        // be lowercase too.
        return campos.any { s ->
            s in CAMPO_INTEIRO ||
                TRECHOS.any { s.contains(it) } || INICIOS.any { s.startsWith(it) }
        }
    }

    /** Se a imagem deve usar o modo compatível, dada a escolha do usuário. */
    fun compativel(escolha: EscolhaImagem, f: FichaGrafica): Boolean = when (escolha) {
        EscolhaImagem.LIGADO -> true
        EscolhaImagem.DESLIGADO -> false
        // Only AUTOMATICO inspects the device; the user's explicit choice always overrides
        // detection.
        EscolhaImagem.AUTOMATICO -> emulador(f)
    }
}
