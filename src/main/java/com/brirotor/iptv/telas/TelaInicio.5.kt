package com.brirotor.iptv.telas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.comum.PartesMeta
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv

/**
 * Uma aba do topo.
 */
@Composable
private fun AbaTopo(
    texto: String,
    tamanho: TextUnit,
    cantos: Dp,
    modifier: Modifier = Modifier,
    quebra: Boolean = false,
    ativa: Boolean = false,
    aoClicar: () -> Unit,
) {
    val forma = RoundedCornerShape(cantos)
    // The modifier order matters: the focus outline is drawn before clipping so it is not cut off,
    // and padding comes last so the whole rounded area stays clickable.
    Box(
        modifier = modifier
            .focoTv(forma)
            .clip(forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 4.dp, vertical = 8.dp),
    ) {
        // A wrapping tab stops at three lines and any other tab at one.
        Text(
            text = texto,
            color = if (ativa) Cor.texto else Cor.textoSuave,
            fontSize = tamanho,
            fontWeight = if (ativa) FontWeight.ExtraBold else FontWeight.Bold,
            maxLines = if (quebra) 3 else 1,
        )
    }
}

@Composable
fun textoTemporadas(p: PartesMeta): String? {
    // No season count means no text at all; callers get null rather than an empty string.
    val qtd = p.temporadas ?: return null
    // The count goes in twice: once to pick the plural form and once as the format argument, so 1
    // gives the singular text and 3 the plural, both showing the number.
    return pluralStringResource(R.plurals.inicio_temporadas, qtd, qtd)
}
