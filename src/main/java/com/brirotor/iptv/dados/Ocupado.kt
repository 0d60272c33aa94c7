package com.brirotor.iptv.dados

/** Um perfil que um aparelho [tipo] segura até [ate]. */
data class Ocupado(val perfil: String, val tipo: TipoAparelho, val ate: Long)
