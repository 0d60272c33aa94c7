package com.brirotor.iptv.telas.comum

/**
 * Pedido de busca: leva o termo, a aba de destino e a marca [esconder].
 */
data class PedidoBusca(
    val termo: String,
    val aba: AbaBusca,
    val esconder: Boolean,
)
