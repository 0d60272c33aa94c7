package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasAoVivoTv
import com.brirotor.iptv.tema.Cor
import java.util.TimeZone

/**
 * Mostra um texto na vertical.
 *
 * O conteúdo é medido com largura máxima igual à altura disponível; o layout troca largura por
 * altura, centraliza o conteúdo nessa área trocada e então tudo é girado -90°.
 */
internal fun Modifier.textoEmPe(): Modifier = this
    .layout { medida, limites ->
        val p = medida.measure(Constraints(maxWidth = limites.maxHeight))
        layout(p.height, p.width) {
            // Shifting by half the width/height difference centres the measured content in the
            // swapped box, so after the -90° rotation about the centre it fills the box exactly.
            // Example: width 100, height 20 gives an offset of (-40, 40).
            p.place(-(p.width - p.height) / 2, (p.width - p.height) / 2)
        }
    }
    .rotate(-90f)

/** Pinta só o limite à DIREITA, com 1dp de largura. */
internal fun Modifier.linhaDireita(cor: Color = Cor.linha): Modifier = this.drawBehind {
    // The rectangle starts one line-width in from the right edge so it stays inside the drawn
    // bounds.
    val g = 1.dp.toPx()
    drawRect(cor, topLeft = Offset(size.width - g, 0f), size = Size(g, size.height))
}

/** Pinta só o limite à ESQUERDA, com 1dp de largura. */
internal fun Modifier.linhaEsquerda(cor: Color = Cor.linha): Modifier = this.drawBehind {
    drawRect(cor, size = Size(1.dp.toPx(), size.height))
}

/** Pinta só a linha do TOPO, com 1dp de altura. */
internal fun Modifier.linhaTopo(cor: Color = Cor.linha): Modifier = this.drawBehind {
    drawRect(cor, size = Size(size.width, 1.dp.toPx()))
}

/**
 * Impede que o foco saia do grupo: a saída é cancelada (focusProperties) e o conjunto inteiro
 * vira um grupo de foco (focusGroup).
 */
public fun Modifier.prendeFoco(): Modifier = this
    .focusProperties { exit = { FocusRequester.Cancel } }
    .focusGroup()

/**
 * "A Seguir" construído com SubcomposeLayout.
 *
 * Mede o cabeçalho e a altura de cada programa na largura exata, calcula quantos programas cabem
 * na altura disponível e compõe só esses, empilhados a partir do topo.
 */
@Composable
internal fun ASeguirLinhaDoTempo(
    proximos: List<Programa>,
    agora: Long,
    modifier: Modifier = Modifier,
    // Tamanhos de fonte.
    fonte: TextUnit = 14.sp,
    fonteSelo: TextUnit = 12.sp,
    fonteRotulo: TextUnit = 11.sp,
) {
    // Remembered so the default zone is read once per composition entry, not on every measure
    // pass.
    val fuso = remember { TimeZone.getDefault() }

    SubcomposeLayout(modifier = modifier) { constraints ->
        val largura = constraints.maxWidth
        // Fixed width, open height: every piece measures at the exact column width, so the heights
        // found in (b) match the rows composed in (c).
        val solto = Constraints(minWidth = largura, maxWidth = largura)

        // (a) cabeçalho.
        val cabecalho: List<Placeable> = subcompose(
            "cab",
            PecasAoVivoASeguirLinhaDoTempoCabClosure1x1x1(fonteRotulo),
        ).map { it.measure(solto) }
        val alturaCabecalho = cabecalho.fold(0) { acc, p -> acc + p.height }

        // (b) altura de cada programa na largura exata; só as alturas são guardadas.
        val alturas: List<Int> = subcompose(
            "medir",
            PecasAoVivoASeguirLinhaDoTempoAlturasClosure1x1x1(proximos, agora, fuso, fonte, fonteSelo),
        ).map { it.measure(solto).height }

        // Quantos cabem na altura disponível. Sem altura limitada, mostra todos.
        val aCabem = if (constraints.hasBoundedHeight) {
            // The header counts against the available height before any programme does, so a tall
            // header can leave room for zero items.
            RegrasAoVivoTv.quantosCabem(alturaCabecalho, alturas, constraints.maxHeight)
        } else {
            proximos.size
        }

        // Nothing fits, so the header is dropped as well; the layout takes the minimum height
        // rather than showing a header with no programmes under it.
        if (aCabem == 0) {
            layout(largura, constraints.minHeight) {}
        } else {
            // (c) compõe só os N que cabem.
            val itens = subcompose(
                "linhas",
                PecasAoVivoASeguirLinhaDoTempoLinhasClosure1x1x1(proximos, aCabem, agora, fuso, fonte, fonteSelo),
            ).map { it.measure(solto) }
            // The heights are summed again from the rows actually composed, not from the (b)
            // values, so the placed total always matches what is drawn.
            val alturaItens = itens.fold(0) { acc, p -> acc + p.height }
            val total = alturaCabecalho + alturaItens
            // The total may exceed minHeight but never drops below it.
            layout(largura, maxOf(total, constraints.minHeight)) {
                // Empilha cabeçalho e linhas no eixo Y, partindo do topo.
                var y = 0
                (cabecalho + itens).forEach { p ->
                    p.place(0, y)
                    y += p.height
                }
            }
        }
    }
}
