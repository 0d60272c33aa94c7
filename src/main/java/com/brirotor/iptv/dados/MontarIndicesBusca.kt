/*
 * Builds search indexes for channels, movies and series in one suspend step, ignoring the scope
 * argument. The Montado stored in CatalogoBusca.ultimo pairs the three source lists with their
 * indexes, and the IndicesBusca stored there is the same instance returned, so the caller and
 * later readers of ultimo share it.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item

import kotlinx.coroutines.CoroutineScope

/** Indexa os três catálogos e guarda o resultado como o último montado. */
internal class MontarIndicesBusca(
    private val canais: List<Item>,
    private val filmes: List<Item>,
    private val series: List<Item>
) : suspend (CoroutineScope) -> IndicesBusca {
    /**
     * Builds one index per catalogue, in the order channels, movies, series.
     */
    override suspend fun invoke(scope: CoroutineScope): IndicesBusca {
        val indices = IndicesBusca(
            CatalogoBusca.criarIndice(canais),
            CatalogoBusca.criarIndice(filmes),
            CatalogoBusca.criarIndice(series)
        )
        // The last built set is recorded only after all three indexes are built, so a failure in
        // any of them leaves the previous one in place.
        CatalogoBusca.ultimo = CatalogoBusca.Montado(canais, filmes, series, indices)
        return indices
    }
}
