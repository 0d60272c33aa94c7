/*
 * Groups one layout's sizes, text sizes and title weight into a single value; as a data class it
 * offers equality and copy(...) for variants.
 */
package com.brirotor.iptv.telas.ajustes

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class MedidasSenha(
    val icone: Dp, val iconeCantos: Dp, val iconeGlifo: Dp,
    val titulo: TextUnit, val tituloPeso: FontWeight,
    val instrucao: TextUnit, val erro: TextUnit,
    val bolinha: Dp, val bolinhaMargem: Dp, val tecla: Dp
)
