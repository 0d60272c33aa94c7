package com.brirotor.iptv.player

import com.brirotor.iptv.telas.comum.Programa

// Programa atual, progresso dele e próximo programa, para a barra ao vivo.
data class EstadoBarraAoVivo(
    val atual: Programa?,
    val progresso: Float,
    val proximo: Programa?
)
