package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.zIndex
import com.brirotor.iptv.Item
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.CartaoStreaming
import com.brirotor.iptv.telas.pecas.MemoriaFoco

/**
 * Every card in this row shares the same size, text size and corner radius; only colours, SVG and
 * label change per card.
 */
@Composable
private fun FileiraStreaming(
    cartoes: List<CartaoStreaming>,
    largura: Dp,
    altura: Dp,
    texto: TextUnit,
    cantos: Dp,
    gap: Dp,
    margem: Dp,
    folga: Dp,
    ir: (Tela) -> Unit,
    foco: FocusRequester? = null,
    memoria: MemoriaFoco? = null,
    aoFocar: (() -> Unit)? = null,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = margem, vertical = folga),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Cards are keyed by name, so names must be unique within the row; a duplicate key makes
        // LazyRow throw.
        itemsIndexed(cartoes, key = { _, c -> c.nome }) { i, cartao ->
            var focado by remember { mutableStateOf(false) }
            // A focused card is raised with zIndex 1 so its enlarged border draws over its
            // neighbours instead of being clipped by them.
            Card(
                texto = cartao.nome,
                visual = {
                    PainelStreaming(
                        corA = cartao.corA, corB = cartao.corB, svg = cartao.svg,
                        texto = cartao.marca ?: cartao.nome, tamanhoTexto = texto,
                    )
                },
                largura = largura, altura = altura,
                textoAbaixo = texto, retangulo = cantos, zoom = false,
                onClick = { ir(cartao.aoAbrir()) },
                modifier = Modifier
                    .onFocusChanged { focado = it.isFocused }
                    .let { if (focado) it.zIndex(1f) else it }
                    .let {
                        // Only the "Biblioteca" card takes the row's focus requester, so a jump
                        // into this row lands there; left and right are cancelled so the D-pad
                        // cannot step out of it sideways.
                        if (cartao.nome == "Biblioteca" && foco != null) it.focusRequester(foco).focusProperties { left = FocusRequester.Cancel; right = FocusRequester.Cancel } else it
                    }
                    .jogarEsquerda(if (cartao.nome == "Locadora") foco else null)
                    .jogarDireita(if (cartao.nome == "Biblioteca") foco else null)
                    .restaurarFoco(chave = cartao.nome, memoria = memoria, solicitador = foco)
                    .let { base ->
                        if (aoFocar != null) base.onFocusChanged { st -> if (st.isFocused) aoFocar() } else base
                    },
            )
        }
    }
}

@Composable
private fun FileiraNovos(
    novos: List<Item>,
    largura: Dp,
    altura: Dp,
    cantos: Dp,
    gap: Dp,
    margem: Dp,
    folga: Dp,
    ir: (Tela) -> Unit,
    aoFocar: (() -> Unit)? = null,
    foco: FocusRequester? = null,
    memoria: MemoriaFoco? = null,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = margem, vertical = folga),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Chave combina o tipo e o id, pois ids de tipos diferentes podem coincidir.
        itemsIndexed(novos, key = { _, f -> "${f.kind.name}${f.id}" }) { i, f ->
            val urlImg = when (f.kind) {
                // Films show their poster, and every other kind shows its backdrop, so one row can
                // mix aspect ratios and still fill each card.
                TipoItem.Filme -> f.poster
                else -> f.backdrop
            }
            // Focus is held per item and kept across recomposition by remember, so scrolling off
            // screen and back resets it to false.
            var focado by remember { mutableStateOf(false) }
            // Focus memory uses the same kind-plus-id key as the list, so a restored focus finds
            // the same item after recomposition.
            Card(
                texto = f.titulo,
                visual = { ThumbLazy(url = urlImg, texto = f.titulo) },
                largura = largura, altura = altura,
                retangulo = cantos,
                onClick = { ir(Tela.Detalhe(f.id, f.kind)) },
                modifier = Modifier
                    .onFocusChanged { focado = it.isFocused }
                    .let { if (focado) it.zIndex(1f) else it }
                    .jogarEsquerda(foco)
                    .restaurarFoco(chave = "${f.kind.name}${f.id}", memoria = memoria, solicitador = foco)
                    .let { base ->
                        if (aoFocar != null) base.onFocusChanged { st -> if (st.isFocused) aoFocar() } else base
                    },
            )
        }
    }
}
