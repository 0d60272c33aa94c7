package com.brirotor.iptv.telas.aovivo

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.Lembrete
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import java.util.TimeZone

// Reminder strip for a show that is about to start or has started, with a watch button and a close button.
@Composable
fun FaixaLembrete(
    l: Lembrete,
    agora: Long,
    tv: Boolean,
    podeAssistir: Boolean,
    aoAssistir: () -> Unit,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The default time zone is read once and kept across recompositions, so later changes to it do
    // not reach an open strip.
    val fuso = remember { TimeZone.getDefault() }
    val focoFechar = remember { FocusRequester() }
    // On TV, move focus to the first button as soon as the strip shows.
    if (tv) LaunchedEffect(l) { focarQuandoPuder(focoFechar) }
    // While the strip is shown, Back closes it through aoFechar instead of reaching earlier
    // handlers.
    BackHandler(onBack = aoFechar)
    val forma = RoundedCornerShape(14.dp)
    // Before l.inicio the text says it starts at that hour, from then on that it started at it;
    // the hour is formatted in the device's default time zone.
    val quando = stringResource(if (agora < l.inicio) R.string.pecas_ao_vivo_comeca_as else R.string.pecas_ao_vivo_comecou_as) + GradeEpg.hora(l.inicio, fuso)
    Row(
        modifier = modifier
            .widthIn(max = 720.dp)
            .clip(forma)
            .background(Cor.fundo)
            .border(1.dp, Cor.ciano, forma)
            .padding(horizontal = 18.dp, vertical = 12.dp)
            .then(if (tv) Modifier.prendeFoco() else Modifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("⏰", fontSize = 22.sp)
        // With weight and fill = false the texts shrink and ellipsize when space is short but do
        // not stretch, so the buttons stay visible within the 720 dp limit.
        Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stringResource(R.string.pecas_ao_vivo_vai_comecar, l.titulo),
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "$quando no ${l.canalNome}",
                fontSize = 13.sp, color = Cor.textoSuave, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (podeAssistir) {
            Botao(
                texto = stringResource(R.string.pecas_ao_vivo_assistir),
                aoClicar = aoAssistir,
                modifier = Modifier.focusRequester(focoFechar),
                forma = RoundedCornerShape(10.dp),
                padding = PaddingValues(horizontal = 16.dp, vertical = 9.dp),
                tamanhoTexto = 14.sp,
            )
        }
        // Exactly one button holds focoFechar: Assistir when it is shown, otherwise this close
        // button, so the initial focus request always has a target.
        Botao(
            texto = stringResource(R.string.pecas_ao_vivo_fechar),
            aoClicar = aoFechar,
            modifier = if (podeAssistir) Modifier else Modifier.focusRequester(focoFechar),
            estilo = EstiloBotao.Vidro,
            forma = RoundedCornerShape(10.dp),
            padding = PaddingValues(horizontal = 16.dp, vertical = 9.dp),
            tamanhoTexto = 14.sp,
        )
    }
}
