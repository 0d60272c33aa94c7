package com.brirotor.iptv.renovacao

/**
 * Quem pede a renovação ao painel: a revenda ([slug]), o aparelho ([mac]), a conta e a prova de
 * que ela é dele ([prova], de [RegrasPix.prova]; a senha nunca vai), e o dns da lista.
 */
data class PedidoRenovacao(
    val slug: String,
    val mac: String,
    val usuario: String,
    val prova: String,
    val dnsId: Int,
)
