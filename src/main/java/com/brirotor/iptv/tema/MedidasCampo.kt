/*
 * Groups the horizontal and vertical padding, the label and value letter spacing, the value text
 * size and whether the value is bold, all as immutable values.
 */
package com.brirotor.iptv.tema

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class MedidasCampo(
    val padH: Dp,
    val padV: Dp,
    val rotuloEspaco: TextUnit,
    val valorTamanho: TextUnit,
    val valorNegrito: Boolean,
    val valorEspaco: TextUnit,
)
