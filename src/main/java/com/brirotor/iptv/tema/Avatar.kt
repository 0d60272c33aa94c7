package com.brirotor.iptv.tema

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * O avatar em si: um quadrado arredondado com o degradê da cor do ícone e o
 * rosto desenhado por cima.
 */
@Composable
fun Rosto(
    icone: Int,
    modifier: Modifier = Modifier,
    cantos: Dp = 16.dp,
    escala: Float = Avatares.ESCALA_ROSTO,
) {
    // Every colour and feature comes from the icon index, so one icon always gets the same avatar.
    val (a, b) = Avatares.corDe(icone)
    val feicao = Avatares.feicaoDe(icone)
    // Stroke, accessory and crown colours depend on the background, keeping the face readable on
    // light backgrounds.
    val cores = CoresDoRosto(
        Color(Avatares.tintaDe(icone)),
        Color(Avatares.corDoAcessorio(icone)),
        Color(Avatares.corDaCoroa(icone)),
    )

    // The clip comes before drawing, so the gradient follows the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cantos))
            .drawWithCache {
                // O degradê e o rosto são preparados uma vez por tamanho.
                val fs = Avatares.pontasDoDegrade(size.width, size.height)
                // The gradient points are recomputed only when the size changes, because
                // drawWithCache reruns just then.
                val fundo = Brush.linearGradient(
                    colors = listOf(Color(a), Color(b)),
                    start = Offset(fs[0], fs[1]),
                    end = Offset(fs[2], fs[3]),
                )
                // O rosto é desenhado num quadro de 100 unidades, escalado para o lado.
                val (lado, ox, oy) = Avatares.quadroDoRosto(size.width, size.height, Avatares.AMPLIA_ROSTO * escala)
                // lado / 100 turns face units into pixels, e.g. a 120 px side draws at 1.2 px per
                // unit.
                val rosto = prepararRosto(feicao, cores, ox, oy, lado / 100f)
                // The gradient is painted first, then the face strokes on top of it.
                onDrawBehind {
                    drawRect(fundo)
                    rosto.forEach { it(this) }
                }
            },
    )
}
