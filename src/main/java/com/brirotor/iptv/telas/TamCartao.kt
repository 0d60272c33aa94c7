/*
 * Holds card padding, text sizes and widths in two fixed presets, one for TV and one for phone,
 * whose values are passed positionally in constructor order.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tamanhos visuais do cartão — variam por família de tela (TV ×
 * celular). Tudo em dp/sp.
 */
internal data class TamCartao(
    val padH: Dp, val padV: Dp, val gap: Dp,
    val camp: TextUnit, val selo: TextUnit,
    val seloH: Dp, val seloRaio: Dp,
    val placar: TextUnit, val time: TextUnit,
    val larguraTime: Dp, val escudo: Dp?,
    val canal: TextUnit,
) {
    companion object {
        /**
         * Arguments follow constructor order, so 40.sp is the score text size and 40.dp the crest
         * size.
         */
        val TV = TamCartao(
            16.dp, 14.dp, 10.dp,
            12.sp, 10.sp, 7.dp, 5.dp,
            40.sp, 13.sp, 80.dp, 40.dp,
            12.sp,
        )
        /**
         * Here the crest size is null, unlike TV, and the score text drops to 30.sp from 40.sp.
         */
        val CEL = TamCartao(
            12.dp, 12.dp, 8.dp,
            11.sp, 9.sp, 6.dp, 4.dp,
            30.sp, 12.sp, 70.dp, null,
            11.sp,
        )
    }
}
