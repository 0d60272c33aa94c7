package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.pecas.Bola
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc

@Composable
private fun BotaoDetalhes(modifier: Modifier = Modifier, aoClicar: () -> Unit) {
    // The same shape is passed to clip and border so the outline follows the clipped corners
    // exactly.
    val forma = RoundedCornerShape(10.dp)
    // Clip comes first so the background and the click ripple stay inside the rounded shape.
    // Padding comes last so the clickable area includes the padding.
    Box(
        modifier
            .clip(forma)
            .background(Color(0x1FF1F6FF))
            .border(1.dp, Cor.linha, forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = esc(19.dp), vertical = esc(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.inicio_detalhes), fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Atalho de futebol em forma de pílula: mostra a bola e, quando [soBola] é falso, também o texto.
 */
@Composable
private fun PilulaFutebol(soBola: Boolean = false, aoClicar: () -> Unit) {
    // Pílula escura com borda clara; bola na cor de texto padrão do app (Cor.texto).
    val forma = RoundedCornerShape(999.dp)
    // The string is read here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val txtFutebol = stringResource(R.string.futebol_futebol)
    // The 999.dp radius is clamped to half the height, which gives fully round pill ends at any
    // size. The click order matches BotaoDetalhes.
    Row(
        Modifier
            .clip(forma)
            .background(Color(0x9906223F))
            .border(1.dp, Color(0x4DAFC6E6), forma)
            // Só com a bola não há texto visível, então a descrição dá o nome acessível.
            .then(if (soBola) Modifier.semantics { contentDescription = txtFutebol } else Modifier)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Bola(esc(16.dp), Cor.texto)
        // With soBola set, only the ball is drawn.
        if (!soBola) {
            Text(stringResource(R.string.inicio_futebol), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
