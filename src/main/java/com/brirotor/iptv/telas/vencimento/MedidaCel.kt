package com.brirotor.iptv.telas.vencimento

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Tamanho do texto, recuos horizontal e vertical e raio de um estilo no celular.
internal data class MedidaCel(val tam: TextUnit, val h: Dp, val v: Dp, val raio: Dp)
