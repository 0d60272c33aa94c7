package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.tema.Cor
import java.util.TimeZone

/** Data e hora atuais, lado a lado. */
@Composable
internal fun DataEHora(
    agora: Long,
    fonteData: TextUnit,
    fonteHora: TextUnit,
    modifier: Modifier = Modifier,
    espaco: Dp = 14.dp,
) {
    // The default time zone is read once and kept across recompositions, so a zone change while
    // this stays on screen is not picked up until it leaves composition.
    val fuso = remember { TimeZone.getDefault() }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(espaco),
    ) {
        // Both texts use the same instant and zone, so the day and the hour never disagree at
        // midnight.
        Text(
            text = GradeEpg.diaPorExtenso(agora, fuso),
            color = Cor.textoSuave,
            fontSize = fonteData,
        )
        // The hour is bold and uses the main text color, which sets it apart from the softer date
        // beside it.
        Text(
            text = GradeEpg.hora(agora, fuso),
            color = Cor.texto,
            fontSize = fonteHora,
            fontWeight = FontWeight.Bold,
        )
    }
}
