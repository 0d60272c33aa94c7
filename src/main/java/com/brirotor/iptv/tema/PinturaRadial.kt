package com.brirotor.iptv.tema

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

/** Pincel radial pré-alocado, com seu centro e o fator `k`. */
internal class PinturaRadial(
    val pincel: Brush,
    val centro: Offset,
    val k: Float,
)
