package com.brirotor.iptv.painel

/** Resposta do puxar: itens + cursor + `completo`. */
data class RespostaPuxar(
    val agora: Long,
    val cursor: String,
    val mais: Boolean,
    val perfis: List<PerfilRemoto>,
    val itens: List<ItemRemoto>,
    val existe: Boolean = true,
    /** snapshot completo. */
    val completo: Boolean = false,
)
