/*
 * Ties each notice badge tone to one fixed icon, foreground color and background, so callers pick
 * a single constant instead of matching three values. The colors come from CorAjustes,
 * CorVencimento and the theme's Cor.
 */
package com.brirotor.iptv.telas.vencimento

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.brirotor.iptv.telas.ajustes.CorAjustes
import com.brirotor.iptv.tema.Cor

/**
 * O selinho do aviso. Cada tom traz o ícone, a cor e o fundo já emparelhados.
 */
enum class IconeDoAviso(val icone: ImageVector, val cor: Color, val fundo: Color) {
  RELOGIO_AMBAR(Icons.Outlined.Timer, CorAjustes.amarelo, CorAjustes.amareloFundo),
  /**
   * Reuses the Timer icon. Only the foreground comes from CorVencimento, while the background
   * stays CorAjustes.vermelhoFundo.
   */
  RELOGIO_VERMELHO(Icons.Outlined.Timer, CorVencimento.vermelho, CorAjustes.vermelhoFundo),
  RELOGIO_CIANO(Icons.Outlined.Timer, Cor.ciano, CorAjustes.cianoFundo),
  CERTO_VERDE(Icons.Outlined.Check, CorVencimento.verde, CorVencimento.verdeFundo),
  BALAO_CIANO(Icons.Outlined.ChatBubbleOutline, Cor.ciano, CorAjustes.cianoFundo),
  SINO_CIANO(Icons.Outlined.NotificationsNone, Cor.ciano, CorAjustes.cianoFundo),
}
