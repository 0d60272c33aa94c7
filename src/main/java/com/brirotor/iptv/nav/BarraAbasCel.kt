/*
 * Draws the phone's bottom tab bar, with one equal-width column per AbaCel entry, and marks the
 * entry equal to atual as the selected, highlighted tab. Tapping any other tab sends that entry's
 * destino to LocalTrocaAba when an ancestor provides it, and to ir otherwise. This lets a
 * surrounding screen take over tab switching without changing callers.
 */
package com.brirotor.iptv.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc

// CompositionLocal com a função que troca de aba; null quando não fornecida.
val LocalTrocaAba = staticCompositionLocalOf<((Tela) -> Unit)?> { null }

/**
 * The function returned by LocalTrocaAba takes precedence over ir, so ir is used only when no
 * ancestor provides LocalTrocaAba.
 */
@Composable
fun BarraAbasCel(
    atual: AbaCel,
    ir: (Tela) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Quando disponível, usa a troca de aba fornecida; senão navega com ir.
    val trocar = LocalTrocaAba.current ?: ir
    // The background comes before navigationBarsPadding, so the bar's colour extends under the
    // system navigation area while the tabs are inset above it.
    Row(
        modifier = modifier
            .selectableGroup()
            .fillMaxWidth()
            .background(Color(0xF504162A))
            // Linha superior separando a barra do conteúdo.
            .drawBehind {
                // The line runs from (0,0) to (width,0) along the top edge, and its 1dp width is
                // converted to pixels, so on a density of 3 it is 3px.
                drawLine(
                    color = Cor.linha,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // Inset da navigation bar (botões/gestos).
            .navigationBarsPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each tab gets weight 1f, so the width is split evenly in declaration order; for example,
        // four entries on a 360dp bar get 90dp each.
        AbaCel.entries.forEach { cel ->
            val ativa = cel == atual
            val tint = if (ativa) Cor.ciano else Color(0x99F1F6FF)
            // The click is ignored when the tab is already active, so tapping the current tab
            // never navigates again.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 64.dp)
                    .selectable(
                        selected = ativa,
                        onClick = { if (!ativa) trocar(cel.destino) },
                        role = Role.Tab,
                    )
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
            ) {
                // The icon has a null contentDescription because the label below names the tab.
                Icon(cel.icone, contentDescription = null, modifier = Modifier.size(22.dp.esc()), tint = tint)
                // The label stays on one line and ends in an ellipsis when it is wider than its
                // column.
                Text(
                    stringResource(cel.rotulo),
                    color = tint,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
