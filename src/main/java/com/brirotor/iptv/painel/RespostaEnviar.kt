package com.brirotor.iptv.painel

/** Resposta do envio do lote: perfis, itens e recusados. */
data class RespostaEnviar(
    val agora: Long,
    val perfis: List<PerfilRemoto>,
    val itens: List<ItemRemoto>,
    val recusados: List<Recusado>,
    val existe: Boolean = true,
)
