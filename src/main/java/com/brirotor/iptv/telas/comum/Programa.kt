package com.brirotor.iptv.telas.comum

/** Um programa da grade. */
data class Programa(val titulo: String, val inicio: Long, val fim: Long, val descricao: String = "")
