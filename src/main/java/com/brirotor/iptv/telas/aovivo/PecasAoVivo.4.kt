package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.focoTv

// A pill-shaped button with an optional icon and text.
@Composable
fun BotaoPilula(
    texto: String,
    aoClicar: () -> Unit,
    fundo: Color,
    tinta: Color,
    borda: Color,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 14.sp,
    h: Dp = 22.dp,
    v: Dp = 11.dp,
    forma: Shape = RoundedCornerShape(percent = 50),
    peso: FontWeight = FontWeight.Bold,
    habilitado: Boolean = true,
    quebra: Boolean = false,
    icone: ImageVector? = null
) {
    // When disabled, text and icon keep the tint but at 45% opacity; clicks are also turned off
    // below, while focus styling still applies.
    val cor = if (habilitado) tinta else tinta.copy(alpha = 0.45f)
    // Modifier order matters: clip comes before background so the fill follows the shape, and
    // padding comes last so the click area covers the whole pill.
    Box(
        modifier = modifier
            .focoTv(forma, fundo == Cor.texto)
            .clip(forma)
            .background(fundo)
            .border(1.dp, borda, forma)
            .clickable(enabled = habilitado, onClick = aoClicar)
            .padding(horizontal = h.esc(), vertical = v.esc()),
        contentAlignment = Alignment.Center
    ) {
        // The 6 dp gap is only used when an icon is present.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (icone != null) {
                // Converts the text size from sp to dp with the current density, so the icon
                // scales with the user's font scale, e.g. 14.sp at scale 1.0 gives a 16.8 dp icon.
                val cd = LocalDensity.current
                // Icon is 20% larger than the text size
                val tamDp = with(cd) { tamanho.toDp() }
                Icon(
                    icone,
                    contentDescription = null,
                    modifier = Modifier.size((tamDp.value * 1.2f).dp),
                    tint = cor
                )
            }
            // With quebra set, the label may wrap to two centred lines; otherwise it stays on one
            // line.
            Text(
                texto,
                color = cor,
                fontSize = tamanho,
                fontWeight = peso,
                textAlign = if (quebra) TextAlign.Center else TextAlign.Unspecified,
                maxLines = if (quebra) 2 else 1
            )
        }
    }
}
