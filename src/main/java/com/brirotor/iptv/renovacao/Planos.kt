/*
 * Groups a token, the PlanoApp list and payment settings into one immutable value.
 */
package com.brirotor.iptv.renovacao

data class Planos(
    val token: String,
    val tokenExpiraEm: Long?,
    val primeiroNome: String?,
    val vencimento: String?,
    val planos: List<PlanoApp>,
    val pixNoApp: Boolean,
    val gateway: String,
    val cpfAcimaDe: Long?,
    val beneficiario: String?,
    val liberacao: Liberacao,
    val pagina: String?,
    val agora: Long,
) {
    // O token NÃO entra no toString.
    override fun toString() = "Planos(planos=${planos.size}, pixNoApp=$pixNoApp, gateway=$gateway, liberacao=$liberacao)"
}
