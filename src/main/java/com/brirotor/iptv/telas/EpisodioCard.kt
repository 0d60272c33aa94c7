package com.brirotor.iptv.telas

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.telas.vod.LinhaEpisodioTv
import com.brirotor.iptv.tema.Cor

/**
 * Linha de episódio da TV: "3. Título", duração e etiqueta, sinopse e capa; o episódio alvo
 * ([selecionado]) ganha a moldura ciano.
 */
@Composable
fun EpisodioCard(
    numero: Int,
    titulo: String,
    duracao: String?,
    chip: String?,
    descricao: String?,
    capa: String?,
    selecionado: Boolean,
    aoClicar: () -> Unit,
    leve: Boolean,
    modifier: Modifier = Modifier,
) {
    // Duration and chip are joined with " · ". When both are null the empty string becomes null,
    // so no empty line shows. The selection border is applied after the caller's modifier.
    LinhaEpisodioTv(
        "$numero. $titulo",
        listOfNotNull(duracao, chip).joinToString(" · ").ifEmpty { null },
        descricao, capa, 0f, aoClicar,
        modifier.then(
            if (selecionado) Modifier.border(2.dp, Cor.ciano, RoundedCornerShape(16.dp)) else Modifier
        ),
        leve,
    )
}
