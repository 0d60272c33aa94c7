package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasAoVivoTv
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc
import java.util.TimeZone

@androidx.compose.runtime.Composable
private fun LinhaASeguir(
    p: Programa,
    agora: Long,
    fuso: TimeZone,
    primeiro: Boolean,
    ultimo: Boolean,
    fonte: TextUnit,
    fonteSelo: TextUnit,
) {
    // IntrinsicSize.Min lets the marker's fillMaxHeight take the text's height, so the spine of
    // adjacent rows meets edge to edge.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marcador vertical (pontinho) com espinha.
        Box(
            Modifier
                .width(esc(12.dp))
                .fillMaxHeight()
                .drawBehind {
                    // The spine runs top to bottom through the marker column; on the first row it
                    // starts at the vertical middle and on the last row it stops there, so the
                    // line joins the dots without overshooting the list. With 40px height: first
                    // row draws 20..40, middle rows 0..40, last row 0..20.
                    val espessura = 1.dp.toPx()
                    val meio = size.height / 2
                    val topo = if (primeiro) meio else 0f
                    val fim = if (ultimo) meio else size.height
                    // A row that is both first and last gives topo == fim, so no spine is drawn
                    // and only the dot shows.
                    if (fim > topo) {
                        drawRect(
                            color = Cor.linha,
                            topLeft = androidx.compose.ui.geometry.Offset(size.width / 2 - espessura / 2, topo),
                            size = androidx.compose.ui.geometry.Size(espessura, fim - topo),
                        )
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The first row is highlighted with a filled, larger dot; later rows get a hollow ring
            // whose background colour hides the spine behind it.
            if (primeiro) {
                Box(
                    Modifier
                        .size(esc(10.dp))
                        .clip(CircleShape)
                        .background(Cor.ciano),
                )
            } else {
                Box(
                    Modifier
                        .size(esc(8.dp))
                        .clip(CircleShape)
                        .background(Cor.fundo)
                        .border(1.5.dp, Cor.rotulo, CircleShape),
                )
            }
        }
        // Tabular figures keep every time the same width, so titles line up down the list.
        Text(
            GradeEpg.hora(p.inicio, fuso),
            Modifier.padding(vertical = 3.dp),
            fontSize = fonte,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum"),
        )
        // Weight makes the title take the leftover width and ellipsize, leaving room for the time
        // and badge.
        Text(
            p.titulo,
            Modifier.weight(1f),
            fontSize = fonte,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The badge text depends on whether this is the first row; the "em" string is passed in
        // because the rule holds no resources of its own.
        val selo = RegrasAoVivoTv.selo(p, agora, primeiro, stringResource(R.string.ao_vivo_selo_em))
        if (primeiro) {
            Text(
                selo,
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(CorAoVivo.chipFundo)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Cor.texto,
                fontSize = fonteSelo,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        } else {
            Text(selo, color = Cor.textoSuave, fontSize = fonteSelo, maxLines = 1)
        }
    }
}
