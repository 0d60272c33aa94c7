/*
 * Draws lightweight visual effects: two blur modifiers that apply only when the current
 * performance profile allows blur, and a loading spinner. The spinner keeps an angle from 0 to 360
 * in an Animatable that loops for as long as it is composed. Its Canvas reads that angle on every
 * frame to place a 90-degree arc, and first draws a full track ring under it when one is asked
 * for.
 */
package com.brirotor.iptv.tema

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brirotor.iptv.desempenho.Desempenho

import kotlinx.coroutines.withContext

/** Aplica o desfoque so quando o perfil de desempenho atual o permite; senao nao altera nada. */
fun Modifier.desfoque(radius: Dp, edgeTreatment: BlurredEdgeTreatment = BlurredEdgeTreatment.Rectangle): Modifier = composed {
    // The profile is read inside composed, so each composition decides; when blur is off, the
    // plain Modifier leaves the chain unchanged.
    if (Desempenho.atual.desfoque) Modifier.blur(radius, edgeTreatment) else Modifier
}
/**
 * Same profile check, with separate horizontal and vertical radii.
 */
fun Modifier.desfoque(radiusX: Dp, radiusY: Dp, edgeTreatment: BlurredEdgeTreatment = BlurredEdgeTreatment.Rectangle): Modifier = composed {
    if (Desempenho.atual.desfoque) Modifier.blur(radiusX, radiusY, edgeTreatment) else Modifier
}

/**
 * Rodinha de carregamento: arco de um quarto girando sobre um anel de base opcional.
 */
@Composable
fun Girando(
    modifier: Modifier = Modifier,
    color: Color = Cor.ciano,
    strokeWidth: Dp = 4.dp,
    trackColor: Color = Color.Transparent, // anel de base; transparente o omite
    strokeCap: StrokeCap = StrokeCap.Butt,
) {
    // remember keeps one Animatable across recompositions, so the angle is not reset on every
    // redraw.
    val angulo = remember { Animatable(0f) }
    // Keyed on Unit, the loop starts once when the spinner enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        withContext(EscalaFixa) {
            angulo.snapTo(0f) // reseta a cada montagem
            while (true) {
                // One full turn every 1000 ms at constant speed; snapping from 360 back to 0 gives
                // the same angle, so the loop shows no jump.
                angulo.animateTo(360f, tween(1000, easing = LinearEasing))
                angulo.snapTo(0f)
            }
        }
    }
    Canvas(modifier.size(40.dp).graphicsLayer()) {
        val largura = strokeWidth.toPx()
        // Diametro medido no centro do traco, para o anel caber inteiro na caixa.
        val d = size.minDimension - largura
        // Example: a 100×100 px box with a 10 px stroke gives d = 90 and tl = (5, 5), so the
        // stroke spans exactly 0 to 100.
        val tl = Offset((size.width - d) / 2f, (size.height - d) / 2f)
        if (trackColor != Color.Transparent) {
            drawArc(trackColor, 0f, 360f, false, topLeft = tl, size = Size(d, d), style = Stroke(largura))
        }
        drawArc(
            color = color,
            startAngle = RodinhaGeometria.inicio(angulo.value),
            sweepAngle = 90f,
            useCenter = false,
            topLeft = tl,
            size = Size(d, d),
            style = Stroke(width = largura, cap = strokeCap),
        )
    }
}
