package com.brirotor.iptv.dados

/** Pessoa do elenco de um VOD: nome, foto, papel e id no TMDb, quando houver. */
data class PessoaVod(val nome: String, val foto: String? = null, val papel: String? = null, val tmdbId: Int? = null)
