package com.brirotor.iptv.painel

/** Um perfil como o painel o descreve. */
data class PerfilRemoto(
    val id: String,
    val nome: String,
    val icone: Int,
    val em: Long,
    val apagado: Boolean,
)
