package com.brirotor.iptv.telas.comum

/**
 * Cartão de um app de streaming: o nome mostrado, as chaves de busca, a cor da
 * marca e, quando existe, o recurso da logo.
 */
data class CartaoStreaming(
    val nome: String,
    val chaves: List<String>,
    val cor: Int,
    val logoRes: Int? = null
)
