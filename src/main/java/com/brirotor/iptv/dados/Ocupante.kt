package com.brirotor.iptv.dados

/** O outro aparelho que tem a vaga, do [tipo] dado, até [ate]. */
data class Ocupante(val tipo: TipoAparelho, val ate: Long)
