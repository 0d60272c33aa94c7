package com.brirotor.iptv.telas.vod

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tamanhos do cartaz por largura de tela (TV x celular).
 */
object EstilosCapa {

    /**
     * Default TV style, shared by every grid of six or more columns so those calls allocate
     * nothing.
     */
    val tv = EstiloCapa(10.dp, 10.dp, 19.sp, 13.sp, 11.sp, 9.sp)

    /**
     * Fewer columns mean wider cards, so the padding and fonts grow as the column count drops.
     */
    fun tv(colunas: Int): EstiloCapa = when {
        // 6 colunas ou mais: estilo padrão da TV.
        colunas >= 6 -> tv
        // 5 colunas: fontes um pouco maiores.
        colunas == 5 -> EstiloCapa(10.dp, 10.dp, 21.sp, 14.sp, 11.5.sp, 9.5.sp)
        // Menos de 5 colunas: o maior cartaz.
        else -> EstiloCapa(12.dp, 12.dp, 24.sp, 16.sp, 12.5.sp, 10.sp)
    }

    /** Celular em pé. */
    val celEmPe = EstiloCapa(8.dp, 7.dp, 16.sp, 11.sp, 10.sp, 8.sp)

    /** Celular deitado. */
    val celDeitado = EstiloCapa(7.dp, 6.dp, 13.sp, null, 10.sp, 8.sp)

    /** Cartaz de ator na TV. */
    val atorTv = EstiloCapa(8.dp, 8.dp, 18.sp, 12.sp, 11.sp, 9.sp)

    /** Cartaz de ator no celular. */
    val atorCel = EstiloCapa(7.dp, 6.dp, 14.sp, 11.sp, 10.sp, 8.sp)
}
