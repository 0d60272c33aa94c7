package com.brirotor.iptv.conta

/** Um perfil local do usuário: id, nome e ícone. */
data class PerfilLocal(
    val id: String,
    val nome: String,
    val icone: Int,
)
