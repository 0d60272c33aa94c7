@file:JvmName("EscalaTextoKt")

package com.brirotor.iptv.tema

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp

/** Escala global dos textos, lida com [esc]. Padrão P100 quando ninguém provê. */
val LocalEscala = staticCompositionLocalOf { EscalaTexto.P100 }

/** Devolve o tamanho em dp já multiplicado pelo fator da escala global de texto.
 *  No 100% é idêntico ao valor original. */
@Composable
fun Dp.esc(): Dp = Dp(this.value * LocalEscala.current.fator)
