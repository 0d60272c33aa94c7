package com.brirotor.iptv

/** Um jogo: times, escudos, liga, data/hora e o instante [ts]. */
data class Jogo(
    val casa: String,
    val fora: String,
    val badgeCasa: String?,
    val badgeFora: String?,
    val liga: String,
    val data: String,
    val hora: String,
    val ts: Long,
)
