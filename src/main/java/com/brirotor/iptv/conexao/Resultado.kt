package com.brirotor.iptv.conexao

import com.brirotor.iptv.painel.ConfigRevenda

/** Resultado do fluxo completo de conexão (antes de entrar no app). */
sealed interface Resultado {
    /**
     * [painelFora] = o painel da revenda está fora do ar.
     */
    data class Ok(
        val host: String,
        val slug: String?,
        val dnsId: Int?,
        val revenda: ConfigRevenda?,
        val painelFora: Boolean = false,
    ) : Resultado

    /**
     * Carries a message to show the user instead of entering the app.
     */
    data class Erro(val mensagem: String) : Resultado
}
