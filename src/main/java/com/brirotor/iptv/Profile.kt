package com.brirotor.iptv

/** Perfil de acesso: servidor com usuário e senha, ou URL de playlist M3U. */
data class Profile(
    val type: String,
    val name: String,
    val host: String = "",
    val user: String = "",
    val pass: String = "",
    val m3uUrl: String = ""
)
