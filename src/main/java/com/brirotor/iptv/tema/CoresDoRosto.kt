package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.Color

/** Trio de cores de um rosto: tinta, acessório e coroa. */
data class CoresDoRosto(
    val tinta: Color,
    val acessorio: Color,
    val coroa: Color,
)
