package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/** Jogo de futebol e o canal que o transmite. */
data class JogoFut(
    val casa: String,
    val fora: String,
    val campeonato: String,
    /** Horário de início, quando conhecido. */
    val inicio: Long?,
    val canal: Item,
)
