package com.brirotor.iptv.telas.comum

/**
 * Visão da grade de futebol: campeonatos, o campeonato ativo, os jogos ao
 * vivo e a lista de jogos.
 */
data class VisaoFut(
    /** Campeonatos disponíveis. */
    val camps: List<String>,
    /** O campeonato ativo; null = nenhum. */
    val campAtivo: String?,
    val aoVivo: List<JogoFut>,
    val lista: List<JogoFut>,
)
