package com.brirotor.iptv.conta

import com.brirotor.iptv.Profile

/**
 * Uma conta Xtream: provedor, usuário, senha e host.
 */
data class Conta(
    val provedor: String,
    val usuario: String,
    val senha: String,
    val host: String
) {
    /**
     * A ponte para o Profile que o resto do app consome: monta um Profile
     * "xtream" com os dados desta conta.
     */
    fun paraProfile() = Profile("xtream", provedor, host, usuario, senha)

    // A senha nunca deve virar log acidental.
    override fun toString() = "Conta(provedor=$provedor, usuario=$usuario, host=$host)"
}
