package com.brirotor.iptv.tema

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Widths for each child, laid out with espaco between them: the natural width if everything fits,
 * the minimum if not even that fits, otherwise a proportional cut. Example: minimo [10,20], maximo
 * [30,60], disponivel 70, espaco 0 gives sobra 40, folga 60 and [23,46], and the leftover 1px goes
 * to the last child, [23,47].
 */
internal fun larguraEncolhida(minimo: IntArray, maximo: IntArray, disponivel: Int, espaco: Int): IntArray {
    val n = minimo.size
    if (n == 0) return IntArray(0)
    // Space left for the children once the n-1 gaps are taken out; it can go negative.
    val livre = disponivel - (n - 1) * espaco
    val somaMax = maximo.sum()
    // Cabe tudo no tamanho natural, ou nem os mínimos cabem: não há o que negociar.
    if (somaMax <= livre) return maximo.copyOf()
    val somaMin = minimo.sum()
    if (livre <= somaMin) return minimo.copyOf()

    // Entre o mínimo e o natural, encolhe à proporção da folga de cada filho.
    val sobra = (livre - somaMin).toFloat()
    val folga = (somaMax - somaMin).toFloat()
    // Here folga is never zero, because somaMax > livre > somaMin.
    val larguras = IntArray(n) { minimo[it] + ((maximo[it] - minimo[it]) * sobra / folga).toInt() }

    // O arredondamento não pode sobrar em px: preenche de volta, sem passar do natural.
    var resto = livre - larguras.sum()
    // The leftover pixels go from the last child back to the first, and each child is capped at
    // its maximo.
    for (i in n - 1 downTo 0) {
        if (resto <= 0) break
        val ganho = (maximo[i] - larguras[i]).coerceAtMost(resto)
        larguras[i] += ganho
        resto -= ganho
    }
    return larguras
}

/**
 * True when even the minimum widths plus the gaps are wider than disponivel. An empty row never
 * overflows.
 */
internal fun transbordaMinimos(minimo: IntArray, disponivel: Int, espaco: Int): Boolean =
    minimo.sum() + (minimo.size - 1).coerceAtLeast(0) * espaco > disponivel

/**
 * Quando os mínimos transbordam com [espaco], o espaço entre os filhos que ainda faz tudo caber,
 * desde que não fique abaixo de [espacoMinimo]; nos demais casos, o próprio [espaco].
 */
internal fun espacoQueCabe(minimo: IntArray, disponivel: Int, espaco: Int, espacoMinimo: Int): Int {
    val vaos = (minimo.size - 1).coerceAtLeast(0)
    if (vaos == 0 || !transbordaMinimos(minimo, disponivel, espaco)) return espaco
    // Integer division rounds down, so the shared gaps never push the row past disponivel.
    val cabe = (disponivel - minimo.sum()) / vaos
    return if (cabe >= espacoMinimo) cabe else espaco
}

/**
 * Gap for the TV bar: narrower from pct 200 up.
 */
internal fun espacoBarraTv(pct: Int): Int = if (pct >= 200) 16 else 26

/**
 * Fileira que começa no tamanho natural e, só quando o natural não cabe, encolhe cada filho até o
 * mínimo intrínseco dele.
 */
@Composable
fun FileiraEncolhe(
    modifier: Modifier = Modifier,
    espaco: Dp,
    espacoMinimo: Dp = espaco,
    aoTransbordar: (Boolean) -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt only when these keys change. A new aoTransbordar lambda on every
    // recomposition would rebuild it each time.
    val politica = remember(espaco, espacoMinimo, aoTransbordar) {
        MeasurePolicy { filhos, restricao ->
            val minimo = IntArray(filhos.size) { filhos[it].minIntrinsicWidth(Constraints.Infinity) }
            // O espaço só encolhe quando os mínimos transbordam, e nunca abaixo de espacoMinimo.
            val espacoPx = espacoQueCabe(minimo, restricao.maxWidth, espaco.roundToPx(), espacoMinimo.roundToPx())
            val maximo = IntArray(filhos.size) { filhos[it].maxIntrinsicWidth(Constraints.Infinity) }
            // This is reported on every measure pass, using the gap that was actually chosen.
            aoTransbordar(transbordaMinimos(minimo, restricao.maxWidth, espacoPx))
            val larguras = larguraEncolhida(minimo, maximo, restricao.maxWidth, espacoPx)

            val pecas = filhos.mapIndexed { i, filho ->
                filho.measure(Constraints.fixedWidth(larguras[i]))
            }
            // An empty row measures to height 0 before the constraints are applied.
            val altura = pecas.maxOfOrNull { it.height } ?: 0
            // Se o mínimo já não coube, a fileira não passa da largura máxima.
            val largura = (pecas.sumOf { it.width } + (pecas.size - 1).coerceAtLeast(0) * espacoPx)
                .coerceAtMost(restricao.maxWidth)
            layout(
                largura.coerceAtLeast(restricao.minWidth),
                altura.coerceIn(restricao.minHeight, restricao.maxHeight),
            ) {
                var x = 0
                pecas.forEach { peca ->
                    peca.placeRelative(x, Alignment.CenterVertically.align(peca.height, altura))
                    x += peca.width + espacoPx
                }
            }
        }
    }

    Layout(content = content, modifier = modifier, measurePolicy = politica)
}
