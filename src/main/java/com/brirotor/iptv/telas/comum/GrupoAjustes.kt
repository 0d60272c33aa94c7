package com.brirotor.iptv.telas.comum

/** Um grupo de linhas de ajuste com título. */
data class GrupoAjustes(val titulo: String, val linhas: List<LinhaAjuste>)
