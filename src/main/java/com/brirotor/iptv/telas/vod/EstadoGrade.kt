/*
 * Holds the Compose state of a VOD grid for one kind. It covers categories, the selected category,
 * item lists, the new-item set, per-category counts, error and retry, sort order, search, focus
 * and PIN fields. Categories, the full list and the summary are seeded from caches when the
 * instance is built, so the grid can draw before any load. The summary is computed once, from the
 * cached list and the current Unix time in seconds. Only a few user choices survive saved state;
 * everything else is rebuilt from the cache.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue

import com.brirotor.iptv.Cache
import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Meta
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.telas.comum.OrdemVod

@Stable
internal class EstadoGrade(val kind: Kind) {
    // Semeado com as categorias já em cache para este kind.
    var cats by mutableStateOf<List<Cat>?>(Cache.cats[kind])
    var catSel by mutableStateOf<String?>(null)
    var lista by mutableStateOf<List<Item>?>(null)
    var todos by mutableStateOf(CatalogoVod.todosEmCache(kind))
    var visivel by mutableStateOf<List<Item>?>(null)
    // Derivados do catálogo (novidades/contagens) calculados uma vez a
    // partir do cache, na criação do estado.
    private val resumo = CatalogoVod.resumoEmCache(kind, todos, System.currentTimeMillis() / 1000)
    /**
     * When the cache has no summary, these start as an empty set and an empty map instead of null.
     */
    var novos by mutableStateOf(resumo?.novos ?: emptySet<String>())
    var contagem by mutableStateOf(resumo?.contagem ?: emptyMap<String, Int>())
    var erro by mutableStateOf<String?>(null)
    var tentativa by mutableIntStateOf(0)
    var ordem by mutableStateOf(OrdemVod.PAINEL)
    var busca by mutableStateOf("")
    var foco by mutableStateOf<Item?>(null)
    var focoMostrado by mutableStateOf<Item?>(null)
    var metaFoco by mutableStateOf<Meta?>(null)
    var focoIdx by mutableIntStateOf(0)
    var pinPara by mutableStateOf<String?>(null)
    var escolhendo by mutableStateOf(false)
    companion object {
        // The saved list is positional: index 0 catSel, 1 ordem's name, 2 focoIdx, 3 busca, 4
        // pinPara. Restore must read the same indices. It builds a fresh instance, so the
        // cache-seeded fields are taken again from the current cache.
        fun saver(kind: Kind): Saver<EstadoGrade, Any> = listSaver(
            save = { listOf(it.catSel, it.ordem.name, it.focoIdx, it.busca, it.pinPara) },
            restore = { l ->
                val e = EstadoGrade(kind)
                e.catSel = l[0] as String?; e.ordem = OrdemVod.valueOf(l[1] as String)
                e.focoIdx = l[2] as Int; e.busca = l[3] as String; e.pinPara = l[4] as String?
                e
            },
        )
    }
}
