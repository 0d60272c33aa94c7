package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.telas.pecas.MemoriaFoco

/** Trilho de itens em formato paisagem. */
@Composable
private fun FileiraPaisagem(
    xtream: com.brirotor.iptv.Profile,
    itens: List<com.brirotor.iptv.Item>,
    largura: Dp,
    altura: Dp,
    margem: Dp,
    gap: Dp,
    abrir: (com.brirotor.iptv.Item) -> Unit,
    memoria: MemoriaFoco? = null,
    aoFocar: (() -> Unit)? = null,
    prefixo: String = "seg",
    fracoes: Map<String, Float> = emptyMap(),
) {
    // The horizontal content padding uses the same margem as ComMargemNasPontas, so the first and
    // last items sit at that margin.
    ComMargemNasPontas(margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            // Keys join the kind name and id, so items of different kinds with the same id stay
            // distinct. A repeated kind and id in the list would give a duplicate key, which
            // LazyRow rejects.
            items(itens, key = { "${it.kind.name}${it.id}" }) { item ->
                val idx = itens.indexOf(item)
                // With itens.indexOf, an item equal to an earlier one gets the earlier index. The
                // last six items ask for renewal; with 10 items that is indices 4 to 9.
                ItemFileiraPaisagem(
                    item,
                    precisaRenovar = idx >= itens.size - 6,
                    xtream,
                    largura,
                    altura,
                    pular = memoria?.chave == "$prefixo$idx",
                    memoria = memoria,
                    aoFocar = aoFocar,
                    fracaoInicial = fracoes["$prefixo$idx"] ?: 0f,
                    abrir = abrir,
                )
            }
        }
    }
}

/** Trilho de posters. */
@Composable
private fun FileiraPoster(
    itens: List<com.brirotor.iptv.Item>,
    largura: Dp,
    altura: Dp,
    margem: Dp,
    gap: Dp,
    abrir: (com.brirotor.iptv.Item) -> Unit,
    memoria: MemoriaFoco,
    aoFocar: () -> Unit,
    prefixo: String,
) {
    ComMargemNasPontas(margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            items(itens, key = { "${it.kind.name}${it.id}" }) { item ->
                val idx = itens.indexOf(item)
                // The focus-memory and fraction key is prefixo plus the index, so "seg3" marks the
                // fourth item. Rows that share a prefix would match each other's focus.
                ItemPoster(
                    item,
                    precisaRenovar = idx >= itens.size - 6,
                    TaskImagem(item.poster),
                    largura,
                    altura,
                    pular = memoria.chave == "$prefixo$idx",
                    aoFocar = aoFocar,
                    aoClicar = { abrir(item) },
                )
            }
        }
    }
}
