package com.brirotor.iptv.renovacao

/**
 * Como renovar, do jeito que o revendedor configurou.
 */
data class ConfigRenovacao(
    val texto: String,
    /** Telefone do revendedor. Vazio no padrão. */
    val telefone: String,
    val mensagemWhatsapp: String,
    val modo: ModoRenovar,
    val link: String?,
    /** Pagamento acontece dentro do próprio aplicativo. */
    val pagarNoApp: Boolean,
) {
    companion object {
        const val TEXTO_PADRAO = "Renove para continuar assistindo sem parar."
        /**
         * {usuario} and {data} are placeholders for the user name and due date.
         */
        const val MENSAGEM_PADRAO =
            "Olá! Quero renovar minha lista. Usuário: {usuario}. Vence em {data}."

        /**
         * The default has no phone and no link, so contact falls back to the WhatsApp number from
         * the account.
         */
        val PADRAO = ConfigRenovacao(
            texto = TEXTO_PADRAO,
            telefone = "",
            mensagemWhatsapp = MENSAGEM_PADRAO,
            modo = ModoRenovar.CONTATO,
            link = null,
            pagarNoApp = false,
        )
    }
}
