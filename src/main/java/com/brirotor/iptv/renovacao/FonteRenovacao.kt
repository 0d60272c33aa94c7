package com.brirotor.iptv.renovacao

/**
 * Quem responde as perguntas da renovação.
 */
interface FonteRenovacao {
    /** Os planos desta revenda. */
    suspend fun planos(pedido: PedidoRenovacao): Resposta<Planos>

    /** Gera o Pix do [plano] escolhido. */
    suspend fun pix(
        pedido: PedidoRenovacao,
        token: String,
        plano: String,
        op: String,
        cpf: String?,
    ): Resposta<PixGerado>

    /** Se a cobrança [checkout] foi paga. */
    suspend fun status(pedido: PedidoRenovacao, token: String, checkout: String): Resposta<StatusPix>
}
