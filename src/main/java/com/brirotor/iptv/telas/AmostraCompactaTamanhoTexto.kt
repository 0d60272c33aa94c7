/*
 * Renders a compact text-size preview into the caller's column: a bold sample string sized from a
 * base of 22 sp scaled by e.pct, followed by that percentage as a small label.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.ajustes.fixo
import com.brirotor.iptv.tema.EscalaTexto

/** Amostra do texto na escala escolhida, seguida do percentual. */
internal class AmostraCompactaTamanhoTexto(val e: EscalaTexto) : @Composable ((ColumnScope) -> Unit) {
  @Composable
  override fun invoke(cartaoOpcao: ColumnScope) {
   // The sample's size comes from tamanhoAmostra(22, e.pct), so the preview grows or shrinks with
   // the chosen scale.
   Text(
    stringResource(R.string.config_aa)  ,
    fontSize = tamanhoAmostra(22, e.pct).sp.fixo(),
    fontWeight = FontWeight.ExtraBold
   )
   // The percentage label stays at a constant 13 sp whatever the scale.
   Text(
    text = "${e.pct}%",
    fontSize = 13.sp,
    fontWeight = FontWeight.Bold
   )
  }
}
