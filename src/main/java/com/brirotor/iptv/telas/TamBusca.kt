package com.brirotor.iptv.telas

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.nav.Familia

/**
 * Tamanhos visuais da busca — TV ou celular, deitado ou em pé, conforme a
 * família de tela.
 */
internal data class TamBusca(
    // Cartão de canal
    val logoL: Dp, val logoA: Dp,
    val nomeCanal: TextUnit, val padCanal: Dp,
    /** rótulo do tipo do item */
    val tipo: TextUnit,
    /** nome do filme ou série */
    val nome: TextUnit,
    val gap: Dp,
    /** recados ao usuário */
    val recado: TextUnit,
    // Identidade do cartão
    val logoRaio: Dp, val logoIniciais: TextUnit,
    /** arredondamento da capa de filme/série */
    val capaRaio: Dp,
    /** espaço entre a linha de canais e a de itens */
    val gapLinha: Dp,
    /** espaço vertical entre o rótulo e o nome do item */
    val gapNome: Dp,
    val rotuloPeso: FontWeight, val rotuloEspaco: TextUnit,
    val familia: Familia,
) {
    companion object {
        /**
         * The TV set is larger than CEL in every size except gapLinha, which both keep at 12.dp.
         * Its familia field must stay Familia.TV so the set always carries its own screen family.
         */
        val TV = TamBusca(
            logoL = 46.dp, logoA = 32.dp, nomeCanal = 14.sp, padCanal = 10.dp,
            tipo = 9.sp, nome = 12.sp, gap = 12.dp, recado = 15.sp,
            logoRaio = 7.dp, logoIniciais = 11.sp, capaRaio = 8.dp,
            gapLinha = 12.dp, gapNome = 4.dp,
            rotuloPeso = FontWeight.ExtraBold, rotuloEspaco = 1.6.sp,
            familia = Familia.TV,
        )
        /**
         * CEL_DEITADO is built by copying CEL, so any change here also reaches landscape phones.
         * The only exceptions are familia and gapLinha, which CEL_DEITADO overrides to 10.dp.
         */
        val CEL = TamBusca(
            logoL = 40.dp, logoA = 28.dp, nomeCanal = 13.sp, padCanal = 8.dp,
            tipo = 8.sp, nome = 11.sp, gap = 10.dp, recado = 13.sp,
            logoRaio = 6.dp, logoIniciais = 10.sp, capaRaio = 7.dp,
            gapLinha = 12.dp, gapNome = 3.dp,
            rotuloPeso = FontWeight.Bold, rotuloEspaco = 1.4.sp,
            familia = Familia.CEL_EM_PE,
        )
        /** Celular deitado: igual ao CEL, com menos espaço entre as linhas */
        val CEL_DEITADO = CEL.copy(familia = Familia.CEL_DEITADO, gapLinha = 10.dp)
    }
}
