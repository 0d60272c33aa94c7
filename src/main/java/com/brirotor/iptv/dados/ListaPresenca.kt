package com.brirotor.iptv.dados

/** Leitura de presença: o momento da leitura e a lista de ocupados. */
data class ListaPresenca(val agora: Long, val ocupados: List<Ocupado>)
