package com.brirotor.iptv.painel

/**
 * Regra de qual logo fica guardada após ler o config e ao desvincular.
 */
object LogoMarca {

    /**
     * O que fica guardado após ler o config.
     *  - Ok + ativo  → vem a logo aparada (ou null, se ausente ou vazia);
     *  - Ok + inativo, NaoEncontrado, SemConexao → FICA O QUE ESTAVA GRAVADO,
     *    seja o que for.
     */
    fun aposConfig(guardada: String?, resposta: RespostaConfig): String? = when (resposta) {
        is RespostaConfig.Ok -> if (resposta.cfg.ativo) resposta.cfg.logo?.trim()?.takeIf { it.isNotEmpty() } else guardada
        // Failures never clear the logo, so losing the connection keeps the last branding shown.
        RespostaConfig.NaoEncontrado, RespostaConfig.SemConexao -> guardada
    }

    /**
     * Vinculado foi DESEMPAREADO. No APK da revenda fica a logo guardada; nos
     * outros, fica SEM logo.
     */
    fun aoSair(guardada: String?, apkDaRevenda: Boolean): String? =
        if (apkDaRevenda) guardada else null
}
