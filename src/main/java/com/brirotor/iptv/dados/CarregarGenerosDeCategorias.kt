/*
 * Launches one concurrent load per visible movie or series category and waits for all of them,
 * with the semaphore capping how many run at once and the shared flag passed on to each load.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cat
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.GenerosStreaming
import com.brirotor.iptv.telas.comum.Streamings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Monta as listas de gênero de filmes e séries do servidor, em paralelo,
 * deixando de fora as categorias ocultas.
 */
internal suspend fun carregarGenerosDeCategorias(
    cats: Map<Kind, List<Cat>>,
    vez: Semaphore,
    xtream: Profile,
    falhou: Ref.BooleanRef,
): List<GenerosStreaming.ListaGenero> = coroutineScope {
    // Movies come before series, and awaitAll keeps launch order, so the result lists movie genres
    // first; a kind absent from the map contributes nothing.
    listOf(Kind.MOVIE, Kind.SERIES).flatMap { k ->
        GenerosStreaming.categoriasDeGenero(cats[k] ?: emptyList(), Streamings::servicoNomeadoEm, CatalogoStreaming.adulto)
            .filterNot { AppPrefs.isHidden(k, it.id) }
            .map { cat -> async { carregarListaGenero(vez, k, cat, xtream, falhou) } }
    }.awaitAll()
}
