/*
 * Matches an actor's credits to titles in a profile's movie and series catalogues. Both catalogue
 * indexes start at once as async children of the caller's scope, so they load in parallel and are
 * cancelled with it; the matching step waits on both and runs AtorVod.obras on
 * Dispatchers.Default. Because a failing index becomes an empty map, a broken series catalogue
 * still yields the movie matches, and the reverse.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.AtorVod
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class CasarObrasDoAtor(
    private val creditos: List<CreditoAtor>,
    private val p: Profile,
) : suspend (CoroutineScope) -> List<ObraAtor> {
    /**
     * With no credits, returns at once and neither index is loaded.
     */
    override suspend operator fun invoke(scope: CoroutineScope): List<ObraAtor> {
        if (creditos.isEmpty()) return emptyList()
        // Se um índice falhar, segue com mapa vazio; cancelamento é repassado.
        val idxFilmes = scope.async {
            try { CatalogoVod.indice(p, Kind.MOVIE) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyMap<String, Item>() }
        }
        val idxSeries = scope.async {
            try { CatalogoVod.indice(p, Kind.SERIES) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyMap<String, Item>() }
        }
        // Matching runs on Dispatchers.Default because it is CPU work over both maps.
        return withContext(Dispatchers.Default) { AtorVod.obras(creditos, idxFilmes.await(), idxSeries.await()) }
    }
}
