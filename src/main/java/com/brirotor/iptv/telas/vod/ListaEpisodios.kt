/*
 * Builds the episode-list rows for the VOD screens. MiniaturaEp draws the thumbnail, with an
 * optional play icon and a progress bar sized by a fraction. LinhaEpisodioTv and LinhaEpisodioCel
 * each wrap it with text. The TV row tracks its own focus to set its outline and background
 * opacity. The phone row takes its sizes from the deitado flag and marks the destaque item. Both
 * rows pass clicks straight to the caller's aoClicar and keep no playback state.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.Cor

// Miniatura de um episodio com a barra de progresso por cima.
@Composable
fun MiniaturaEp(
    imagem: String?, fracao: Float, largura: Dp, altura: Dp, raio: Dp,
    barra: Dp, play: Boolean, leve: Boolean
) {
    // The gradient is the background left when imagem is null. The clip rounds the image and the
    // progress bar with the same radius.
    Box(
        Modifier
            .size(largura, altura)
            .clip(RoundedCornerShape(raio))
            .background(Brush.linearGradient(listOf(Color(0xFF1E6B8A), Cor.fundoMeio))),
        contentAlignment = Alignment.Center,
    ) {
        if (imagem != null) ImagemVod(imagem, null, Modifier.fillMaxSize(), leve = leve)
        // Declared after the image, so the icon draws on top of it.
        if (play) Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp), tint = Cor.texto.copy(alpha = 0.85f))
        // fracao is the share of the thumbnail width to fill. For example, 0.25 on a 200.dp
        // thumbnail gives a 50.dp bar. A zero or negative value draws no bar.
        if (fracao > 0f) {
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(fracao).height(barra).background(Cor.ciano))
        }
    }
}

@Composable
fun LinhaEpisodioTv(
    titulo: String, dur: String?, resumo: String?, imagem: String?,
    fracao: Float, aoClicar: () -> Unit, modifier: Modifier = Modifier, leve: Boolean = false
) {
    // Focus state is held per row and starts false each time the row enters composition.
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(16.dp)
    // onFocusChanged sits before clickable so it sees the focus of the clickable's target, and
    // focoTv receives that state. clip comes before background so the tint is rounded. clickable
    // comes before padding so the padded area also reacts.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focado = it.isFocused }
            .focoTv(focado, forma)
            .clip(forma)
            .background(Cor.card.copy(alpha = if (focado) 0.70f else 0.35f))
            .clickable(onClick = aoClicar)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.Top,
    ) {
        MiniaturaEp(imagem, fracao, largura = 200.dp, altura = 112.dp, raio = 10.dp, barra = 4.dp, play = false, leve = leve)
        // Takes the width left after the 200.dp thumbnail and the 18.dp gap.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the title shrink and ellipsize so the duration stays visible at
                // the right.
                Text(titulo, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
                if (dur != null) Text(dur, color = Cor.textoSuave, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
            }
            if (resumo != null) Text(resumo, color = Cor.textoSuave, fontSize = 14.sp, lineHeight = 21.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 3)
        }
    }
}

@Composable
fun LinhaEpisodioCel(
    titulo: String, info: String, imagem: String?, fracao: Float, destaque: Boolean,
    aoClicar: () -> Unit, modifier: Modifier = Modifier, deitado: Boolean = false, leve: Boolean = false
) {
    // Every size in this row switches on deitado. The true branch gives the tighter set.
    val forma = RoundedCornerShape(if (deitado) 10.dp else 12.dp)
    // destaque gives a fully opaque card plus a 2.dp cyan border. Otherwise the card is 40% opaque
    // with no border.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(forma)
            .background(if (destaque) Cor.card else Cor.card.copy(alpha = 0.40f))
            .then(if (destaque) Modifier.border(2.dp, Cor.ciano, forma) else Modifier)
            .clickable(onClick = aoClicar)
            .padding(if (deitado) 6.dp else 8.dp),
        horizontalArrangement = Arrangement.spacedBy(if (deitado) 10.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The deitado thumbnail is smaller and shows no play icon. The other layout shows the
        // icon.
        if (deitado) {
            MiniaturaEp(imagem, fracao, 96.dp, 54.dp, 6.dp, 3.dp, false, leve)
        } else {
            MiniaturaEp(imagem, fracao, 116.dp, 66.dp, 8.dp, 3.dp, true, leve)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(if (deitado) 2.dp else 4.dp), horizontalAlignment = Alignment.Start) {
            Text(
                titulo, fontSize = if (deitado) 12.sp else 14.sp,
                fontWeight = if (deitado) FontWeight.Bold else FontWeight.ExtraBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // An empty info string drops the line entirely, so only the title remains.
            if (info.isNotEmpty()) Text(info, color = Cor.textoSuave, fontSize = if (deitado) 10.sp else 11.sp, maxLines = 1)
        }
    }
}
