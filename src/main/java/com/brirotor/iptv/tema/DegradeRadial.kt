package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.Color

/** Gradiente radial: centro ([cx], [cy]) e as paradas (posição 0..1 → cor). [circulo] indica gradiente circular. */
data class DegradeRadial(val cx: Float, val cy: Float, val paradas: List<Pair<Float, Color>>, val circulo: Boolean = false)
