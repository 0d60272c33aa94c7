package com.brirotor.iptv.telas.vod

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Raio, espaçamento e tamanhos de texto de uma capa. */
data class EstiloCapa(
    val raio: Dp, val pad: Dp,
    val bebas: TextUnit, val nome: TextUnit?, val linha2: TextUnit, val selo: TextUnit,
)
