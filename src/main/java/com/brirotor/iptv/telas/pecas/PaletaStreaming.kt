package com.brirotor.iptv.telas.pecas

import androidx.compose.ui.graphics.Color

/**
 * Cores estáveis para avatares que não vêm de logo: o mesmo índice sempre cai na
 * mesma cor.
 */
internal object PaletaStreaming {
    private val fundos = longArrayOf(
        0xFFF1F6FF, 0xFF1F8FE0, 0xFFE8EEF7, 0xFFF07A1A,
        0xFF132E6B, 0xFFE23A57, 0xFF5B2BB5
    )

    /** Cor de texto legível, uma para cada plano de fundo. */
    private val tintas = longArrayOf(
        0xFF06223F, 0xFFFFFFFF, 0xFF06223F, 0xFFFFFFFF,
        0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF
    )

    /**
     * Kotlin mod keeps the index non-negative for negative cor, e.g. -1 mod 7 = 6, so any Int maps
     * to a color.
     */
    fun fundo(cor: Int): Color = Color(fundos[cor.mod(fundos.size)])

    fun tinta(cor: Int): Color = Color(tintas[cor.mod(tintas.size)])
}
