package com.brirotor.iptv.renovacao

/**
 * Com quem falar para renovar: o revendedor da lista, com WhatsApp e telefone.
 *
 * É uma regra pura (sem Android): dados brutos entram, decisão sai.
 */
data class ContatoRevenda(
    val nome: String,
    val whatsapp: String?,
    val telefone: String?,
) {
    /** Há algum número para chamar. */
    val temAlgum: Boolean get() = whatsapp != null || telefone != null

    /** Número para mostrar: o WhatsApp, e na falta dele o telefone. */
    val telefoneBonito: String? get() = (whatsapp ?: telefone)?.let(Telefones::bonito)

    companion object {
        /**
         * Dados brutos como chegam da conta: nome de quem vendeu, WhatsApp e a
         * configuração de renovação. Nome em branco ou "null" vira "Sua revenda";
         * números com pontuação são limpos.
         */
        fun de(nomeRevenda: String, whatsapp: String, cfg: ConfigRenovacao): ContatoRevenda {
            // A WhatsApp value with under 10 or over 15 digits becomes null, so temAlgum can be
            // false.
            val zap = numero(whatsapp)
            return ContatoRevenda(
                nome = nomeRevenda.trim()
                    .takeIf { it.isNotEmpty() && it != "null" }
                    ?: "Sua revenda",
                whatsapp = zap,
                // O telefone da configuração, e na falta dele o WhatsApp.
                telefone = numero(cfg.telefone) ?: zap,
            )
        }

        /**
         * Só os dígitos, e só com 10 a 15 deles; fora disso, null.
         */
        private fun numero(v: String): String? =
            v.filter(Char::isDigit).takeIf { it.length in 10..15 }
    }
}
