package com.brirotor.iptv.painel

object RevendaDoApp {
    // 3..20, minúsculas+dígitos.
    private val SLUG = Regex("^[a-z0-9]{3,20}$")

    /**
     * Revenda do app. Ordem: [slugFixo] (aparado, minúsculo) se válido →
     * [provedor] (aparado, minúsculo) se válido. Inválido em ambos → null. Pura.
     */
    fun slug(provedor: String, slugFixo: String): String? {
        // The fixed slug wins even when the provider is valid; an invalid fixed slug falls back
        // silently.
        val fixo = slugFixo.trim().lowercase()
        if (SLUG.matches(fixo)) return fixo
        val p = provedor.trim().lowercase()
        return if (SLUG.matches(p)) p else null
    }
}
