package com.brirotor.iptv.nav

/**
 * Credenciais à espera de conexão, com o slug para o registro.
 */
data class Pendente(
    val provedor: String,
    val usuario: String,
    val senha: String,
    val slugRegistro: String? = null,
) {
    /** Sem a senha. */
    override fun toString(): String =
        "Pendente(provedor=$provedor, usuario=$usuario, slugRegistro=$slugRegistro)"
}
