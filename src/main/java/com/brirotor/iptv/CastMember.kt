package com.brirotor.iptv

/** Membro do elenco de um título (nome + foto). */
data class CastMember(val nome: String, val foto: String? = null)
