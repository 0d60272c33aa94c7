package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.comum.PartesMeta
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.focoTv
import kotlin.collections.listOfNotNull

/** Linha de metadados do título: tipo, ano/lançamento, temporadas/duração, nota e gênero. */
@Composable
private fun MetaTv(
    meta: PartesMeta,
    lancamento: String?,
    modifier: Modifier,
) {
    val qtd = textoTemporadas(meta)
    FlowRow(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Null parts are dropped, so a title with no type, year or length shows only what it has.
        // A release date takes the place of the year, and the season count takes the place of the
        // duration.
        listOfNotNull(meta.tipo, lancamento ?: meta.ano, qtd ?: meta.duracao)
            .forEach { Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        // The rating is drawn as a star beside the number. With no rating, neither the star nor
        // the number is shown.
        meta.nota?.let {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The icon size goes through esc() so it scales along with the text. The fixed
                // 14.dp matches the 14.sp font.
                Icon(Icons.Filled.Star, null, Modifier.size(14.dp.esc()), tint = Cor.ciano)
                Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        meta.genero?.let { Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

/** Botão "Assistir agora": fundo claro quando claro; ciano caso contrário. */
@Composable
private fun BotaoAssistir(
    aoClicar: () -> Unit,
    modifier: Modifier,
    tamanho: TextUnit,
    preenchimento: PaddingValues,
    claro: Boolean,
    cantos: Dp,
    icone: Dp,
    espaco: Dp,
) {
    val forma = RoundedCornerShape(cantos)
    // The icon and label share one tint so they always contrast with the background chosen below.
    // The light variant pairs the text colour background with the fundo tint.
    val tinta = if (claro) Cor.fundo else Cor.tinta
    // Clipping comes before background and clickable, so both the fill and the click ripple follow
    // the rounded shape. Padding comes last so the whole padded area stays clickable.
    Row(
        modifier.focoTv(forma, claro)
            .clip(forma)
            .background(if (claro) Cor.texto else Cor.ciano)
            .clickable(onClick = aoClicar)
            .padding(preenchimento),
        horizontalArrangement = Arrangement.spacedBy(espaco, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.PlayArrow, null, Modifier.size(icone.esc()), tint = tinta)
        Text(
            stringResource(R.string.inicio_assista_agora),
            color = tinta,
            fontSize = tamanho,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
    }
}
