package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.telas.pecas.rolagemComFolga
import com.brirotor.iptv.tema.inter
import kotlin.math.roundToInt

// Mede o conteúdo e o centraliza verticalmente numa caixa da altura de uma linha de texto.
private fun Modifier.caixaDeLinha(altura: TextUnit) = layout { medida, restricoes ->
    val p = medida.measure(restricoes)
    // The box height is the font size turned to pixels, so the number takes the height of one line
    // whatever it measures. If the text is taller, the offset goes negative and it overflows
    // equally above and below.
    val h = altura.toPx().roundToInt()
    layout(p.width, h) { p.place(0, (h - p.height) / 2) }
}

private val TracoNumero = Color(0x8CF1F6FF)

@Composable
internal fun TopDez(
    itens: List<Item>,
    sel: Int,
    m: MedidasTopDez,
    nomeDentro: Boolean,
    aoFocar: (Int) -> Unit,
    aoTocar: (Int) -> Unit,
    foco: FocusRequester,
    memoria: MemoriaFoco? = null,
) {
    val densidade = LocalDensity.current
    val traco = with(densidade) { 2.dp.toPx() }
    // The font size comes out of semEscala, so the number's width stays in step with the fixed
    // margins worked out in px.
    val n = m.numero.semEscala()
    val estiloNumero = TextStyle(
        color = TracoNumero,
        fontSize = n,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = inter,
        drawStyle = Stroke(traco),
    )
    val medidor = rememberTextMeasurer()
    // Measures every rank label from 1 to the item count and keeps the widest, so the scroll
    // margin fits the longest number. With an empty list it still measures "1".
    val numeroMaisLargo =
        remember(itens.size, estiloNumero, densidade) {
            (1..maxOf(itens.size, 1)).maxOf { medidor.measure(it.toString(), estiloNumero).size.width }
        }
    // Folga mantida depois do último item ao rolar.
    val fimFileira = 24.dp
    // Rebuilt only when the widest number, the density or the measurements change; otherwise the
    // scroll spec keeps its identity across recompositions.
    val rolagem =
        remember(numeroMaisLargo, densidade, m) {
            // The starting margin is the row padding plus the widest number minus the overlap, so
            // a focused poster scrolls to a spot where its number is still fully visible. Example:
            // a 24dp margin, a 60px number and a 16dp overlap at density 2 give 48 + 60 − 32 =
            // 76px.
            rolagemComFolga(
                margemInicial = with(densidade) { (m.margem.toPx() + numeroMaisLargo - m.sobrepor.toPx()) },
                margemFinal = with(densidade) { fimFileira.toPx() },
            )
        }
    // Every bring-into-view request from a focused item in this row goes through the spec with the
    // margins, instead of the default.
    CompositionLocalProvider(LocalBringIntoViewSpec provides rolagem) {
        LazyRow(
            contentPadding = PaddingValues(start = m.margem, top = 6.dp, end = fimFileira, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(m.gap),
        ) {
            // The key joins the kind with the id, so items of different kinds that share an id do
            // not collide. Two items with the same kind and id in the list would repeat a key.
            itemsIndexed(itens, key = { _, f -> f.kind.name + f.id }) { i, item ->
                val origem = i + 1
                Row(verticalAlignment = Alignment.Bottom) {
                    BasicText(
                        "$origem",
                        style = estiloNumero,
                        maxLines = 1,
                        modifier = Modifier.caixaDeLinha(n),
                    )
                    // O cartaz avança sobre o número em m.sobrepor.
                    Box(
                        modifier =
                            Modifier
                                .offset(x = -m.sobrepor)
                                .width(m.coluna)
                                .aspectRatio(2f / 3f)
                                .clip(RoundedCornerShape(4.dp))
                                .then(if (i == sel) Modifier.focusRequester(foco) else Modifier)
                                .onFocusChanged { if (it.isFocused) aoFocar(i) }
                                .clickable { aoTocar(i) },
                    ) {
                        posterImagem(
                            src = item.logo,
                            contentDescription = "#$origem ${item.nome}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        if (nomeDentro) {
                            BasicText(
                                item.nome,
                                style = TextStyle(color = Color.White),
                                maxLines = m.nomeLinhas,
                                overflow = TextOverflow.Ellipsis,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .align(Alignment.BottomStart)
                                        .background(Color.Black.copy(alpha = 0.24f))
                                        .padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ComMargemNasPontas(margem: Dp, fileira: @Composable () -> Unit) {
    // The same margin is kept at both ends of the row when scrolling, and it is recomputed only
    // when the px value changes.
    val px = with(LocalDensity.current) { margem.toPx() }
    val rolagem = remember(px) { rolagemComFolga(px, px) }
    CompositionLocalProvider(LocalBringIntoViewSpec provides rolagem, content = fileira)
}
