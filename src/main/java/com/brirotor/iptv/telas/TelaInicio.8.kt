package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc

@Composable
private fun PontosCarrossel(total: Int, atual: Int) {
    // Draws nothing for a single page or an out-of-range index, so no dot is ever marked active
    // wrongly.
    if (total < 2 || atual !in 0 until total) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(total) { i ->
            val ativo = i == atual
            Box(
                modifier = Modifier
                    .size(width = if (ativo) 22.dp else 7.dp, height = 7.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (ativo) Cor.texto else Cor.textoSuave.copy(alpha = 0.45f))
            )
        }
    }
}

/** Funde as bordas esquerda/baixo pra transparente. */
private fun Modifier.bordasSuaves(esquerda: Float, baixo: Float): Modifier =
    this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            if (esquerda > 0f) {
                // DstIn keeps the content scaled by the brush alpha, so 0 to esquerda fades in
                // from the left. With esquerda = 0.3 the first 30% of the width fades.
                drawRect(
                    Brush.horizontalGradient(0f to Color.Transparent, esquerda to Color.Black),
                    blendMode = BlendMode.DstIn
                )
            }
            if (baixo > 0f) {
                // Mirrors the left fade at the bottom. With baixo = 0.25 the content is fully
                // opaque down to 75% of the height, then fades to transparent.
                drawRect(
                    Brush.verticalGradient((1f - baixo) to Color.Black, 1f to Color.Transparent),
                    blendMode = BlendMode.DstIn
                )
            }
        }

@Composable
private fun TituloSecao(icone: ImageVector?, texto: String, tamanho: TextUnit, tamanhoIcone: Dp, modifier: Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icone != null) {
            // The icon is decorative next to the title text, so it gets no content description.
            Icon(icone, null, tint = Cor.texto, modifier = Modifier.size(esc(tamanhoIcone)))
        }
        Text(texto, fontSize = tamanho, fontWeight = FontWeight.ExtraBold)
    }
}
