/*
 * Renders the light-mode picker: resumoModoLeve turns the summary that TextosLeve.resumo derives
 * from the current choice and device profile into a localized sentence, and DialogoModoLeve builds
 * the dialog inside the DialogoAjuste shell with a title, an explanation, the option cards and a
 * device line. Options come in the order of TextosLeve.opcoes, and only the card equal to escolha
 * receives the shared FocusRequester, which a one-shot effect focuses. Portrait phones get stacked
 * OpcaoEmPe rows, while every other family gets equal-width OpcaoLado columns, with larger type
 * and spacing on TV. Each card forwards its own option to aoEscolher, and closing always goes
 * through fechar.
 */
package com.brirotor.iptv.telas

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.desempenho.EscolhaLeve
import com.brirotor.iptv.desempenho.FichaAparelho
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.BotaoPronto
import com.brirotor.iptv.telas.ajustes.CartaoOpcao
import com.brirotor.iptv.telas.ajustes.CorAjustes
import com.brirotor.iptv.telas.ajustes.DialogoAjuste
import com.brirotor.iptv.telas.ajustes.focar
import com.brirotor.iptv.telas.comum.ResumoLeve
import com.brirotor.iptv.telas.comum.TextosLeve
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc

/** Frase de escolha do modo leve. */
@Composable
fun resumoModoLeve(escolha: EscolhaLeve, ficha: FichaAparelho): String =
    when (TextosLeve.resumo(escolha, ficha)) {
        // The when is used as an expression, so it must cover every case of ResumoLeve, and a new
        // case will not compile until it gets a string here.
        ResumoLeve.AUTO_LIGADO -> stringResource(R.string.leve_resumo_auto_ligado)
        ResumoLeve.AUTO_DESLIGADO -> stringResource(R.string.leve_resumo_auto_desligado)
        ResumoLeve.LIGADO -> stringResource(R.string.leve_resumo_ligado)
        ResumoLeve.DESLIGADO -> stringResource(R.string.leve_resumo_desligado)
    }

/**
 * O diálogo das três opções do modo leve (Automático / Ligado / Desligado),
 * com a explicação e os dados do aparelho. Reusa o visual dos diálogos de
 * ajustes; fora do celular em pé, as opções ficam lado a lado.
 */
@Composable
fun DialogoModoLeve(
    familia: Familia,
    escolha: EscolhaLeve,
    ficha: FichaAparelho,
    aoEscolher: (EscolhaLeve) -> Unit,
    fechar: () -> Unit,
) {
    // Remembered so the same requester survives recompositions; it is attached to at most one
    // card, the one matching escolha.
    val foco = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the dialog enters composition, not again when escolha
    // changes. The card that is selected at opening gets the initial focus, even though the
    // requester later moves to a newly chosen card.
    LaunchedEffect(Unit) { foco.focar() }
    val tv = familia == Familia.TV
    // fechar goes both to the shell and to the done button below, so both ways of dismissing run
    // the same callback.
    DialogoAjuste(familia, fechar, 900.dp, 120.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all remaining row width, which pushes BotaoPronto to the
            // trailing edge.
            Text(
                stringResource(R.string.leve_titulo),
                fontSize = if (tv) 26.sp else 18.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f),
            )
            BotaoPronto(stringResource(R.string.leve_pronto), familia, fechar)
        }
        Text(
            stringResource(R.string.leve_explica),
            color = Cor.textoSuave,
            fontSize = if (tv) 15.sp else 12.sp,
            lineHeight = if (tv) 22.sp else 17.sp,
            modifier = Modifier.padding(top = if (tv) 18.dp else 12.dp),
        )
        // Celular em pé: opções empilhadas. Nas demais famílias: lado a lado,
        // uma por coluna.
        if (familia == Familia.CEL_EM_PE) {
            Column(
                Modifier.padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the option equal to escolha gets foco and the others get null, so exactly
                // one card can claim the initial focus when escolha is in the list.
                TextosLeve.opcoes.forEach { o ->
                    OpcaoEmPe(o, o == escolha, { aoEscolher(o) }, if (o == escolha) foco else null)
                }
            }
        } else {
            Row(
                Modifier.padding(top = if (tv) 18.dp else 12.dp),
                horizontalArrangement = Arrangement.spacedBy(if (tv) 14.dp else 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card gets RowScope weight(1f), so the options split the row width evenly
                // whatever their text lengths.
                TextosLeve.opcoes.forEach { o ->
                    OpcaoLado(
                        o, o == escolha, tv, { aoEscolher(o) }, Modifier.weight(1f),
                        if (o == escolha) foco else null,
                    )
                }
            }
        }
        // Formats leve_aparelho with the Android release string and the RAM from ficha.ramTotalMb
        // as converted by TextosLeve.gb; the elvis fallback keeps the argument a non-null String.
        Text(
            stringResource(R.string.leve_aparelho, Build.VERSION.RELEASE ?: "", TextosLeve.gb(ficha.ramTotalMb)),
            color = Cor.rotulo,
            fontSize = if (tv) 13.sp else 11.sp,
            modifier = Modifier.padding(top = if (tv) 18.dp else 12.dp),
        )
    }
}

/**
 * This is composable because stringResource needs a composition. The when must cover every
 * EscolhaLeve, pairing each choice with a fixed symbol plus localized title and subtitle.
 */
@Composable
private fun textosDe(o: EscolhaLeve): TextosOpcao = when (o) {
    EscolhaLeve.AUTOMATICO -> TextosOpcao("◐", stringResource(R.string.leve_auto), stringResource(R.string.leve_auto_sub))
    EscolhaLeve.LIGADO -> TextosOpcao("●", stringResource(R.string.leve_ligado), stringResource(R.string.leve_ligado_sub))
    EscolhaLeve.DESLIGADO -> TextosOpcao("○", stringResource(R.string.leve_desligado), stringResource(R.string.leve_desligado_sub))
}

/** Opção em cartão de coluna, usada fora do celular em pé. */
@Composable
private fun OpcaoLado(
    o: EscolhaLeve,
    escolhida: Boolean,
    tv: Boolean,
    aoEscolher: () -> Unit,
    modifier: Modifier,
    foco: FocusRequester?,
) {
    val t = textosDe(o)
    // The TV cards keep CartaoOpcao's own defaults for radius, border, padding and spacing and
    // only add a 170dp minimum height, so side-by-side cards line up. The other branch overrides
    // these with compact values.
    if (tv) {
        CartaoOpcao(
            escolhida = escolhida,
            aoEscolher = aoEscolher,
            modifier = modifier.heightIn(min = 170.dp),
            focoInicial = foco,
        ) {
            Text(t.simbolo, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
            Text(t.titulo, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // The subtitle is the current content color at 75% alpha, so it dims relative to
            // whatever color the card provides for its selected or unselected state, instead of
            // using a fixed color.
            Text(t.sub, fontSize = 13.sp, color = LocalContentColor.current.copy(alpha = 0.75f), textAlign = TextAlign.Center)
        }
    } else {
        CartaoOpcao(
            escolhida = escolhida,
            aoEscolher = aoEscolher,
            modifier = modifier,
            raio = 12.dp,
            borda = 2.dp,
            padding = PaddingValues(10.dp),
            arranjo = 4.dp,
            focoInicial = foco,
        ) {
            Text(t.simbolo, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Text(t.titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // Same dimming as the TV card, slightly stronger at 70% alpha for the smaller type.
            Text(t.sub, fontSize = 11.sp, color = LocalContentColor.current.copy(alpha = 0.7f), textAlign = TextAlign.Center)
        }
    }
}

/** Celular em pé: opção em linha, ícone ao lado do texto. */
@Composable
private fun OpcaoEmPe(o: EscolhaLeve, escolhida: Boolean, aoEscolher: () -> Unit, foco: FocusRequester?) {
    val t = textosDe(o)
    // arranjo is not passed because the card holds a single Row, so vertical spacing between
    // children does not apply.
    CartaoOpcao(
        escolhida = escolhida,
        aoEscolher = aoEscolher,
        modifier = Modifier.fillMaxWidth(),
        raio = 12.dp,
        borda = 2.dp,
        padding = PaddingValues(10.dp),
        focoInicial = foco,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The tile background swaps to Cor.fundo when selected and CorAjustes.iconeFundo
            // otherwise. The symbol stays Cor.texto instead of following the card's content color.
            Box(
                Modifier
                    .size(34.dp.esc())
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (escolhida) Cor.fundo else CorAjustes.iconeFundo),
                contentAlignment = Alignment.Center,
            ) { Text(t.simbolo, color = Cor.texto, fontSize = 14.sp) }
            // weight(1f) makes the text column take the width left after the 34dp tile and the
            // 10dp gap, so long subtitles wrap instead of overflowing the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(t.titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(
                    t.sub, fontSize = 11.sp,
                    color = LocalContentColor.current.copy(alpha = 0.7f),
                )
            }
        }
    }
}
