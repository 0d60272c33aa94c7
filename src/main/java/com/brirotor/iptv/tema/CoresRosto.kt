/*
 * Holds a fixed set of ARGB colors; only bochecha is translucent, alpha 0xD9, about 85% opaque.
 */
package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.Color

internal object CoresRosto {
    val pupila     = Color(0xFF0B1A2E)
    val rosa       = Color(0xFFF472B6)
    val bochecha   = Color(0xD9FB7185)
    val bigode     = Color(0xFF3B2414)
    val garganta   = Color(0xFF4A1D0E)
}
