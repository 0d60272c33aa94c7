package com.brirotor.iptv.dados

import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.IndiceBusca
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Composicao + indexacao do catalogo da busca global, memoizada pela
 * IDENTIDADE das listas guardadas no `Cache`.
 *
 * Com as mesmas listas em cache, devolve os mesmos indices em vez de reindexar.
 */
internal object CatalogoBusca {
    /**
     * Ultimo catalogo indexado: as tres listas do cache no momento e os indices montados.
     */
    @Volatile
    internal var ultimo: Montado? = null
    /**
     * This mutex guards the check of ultimo and the build that follows.
     */
    private val montagem = Mutex()

    /**
     * Reinicia o estado memoizado e a fabrica de indices.
     */
    internal fun reiniciar() {
        ultimo = null
        criarIndice = CriarIndiceBuscaPadrao
    }

    /** Lista do cache para um tipo, ou null se ainda nao carregada. */
    internal fun noCache(kind: Kind): List<Item>? = Cache.content[Cache.key(kind, "__all")] as List<Item>?

    /**
     * Indices ja prontos do catalogo mostrado, ou null se ainda nao ha catalogo montado
     * ou se alguma das tres listas em cache mudou de identidade.
     */
    fun emCache(): IndicesBusca? {
        val m = ultimo ?: return null
        // All three lists must match by identity; if any one has been replaced or dropped from the
        // cache, the stored indices are discarded.
        return m.indices.takeIf { noCache(Kind.LIVE) === m.canais && noCache(Kind.MOVIE) === m.filmes && noCache(Kind.SERIES) === m.series }
    }

    /**
     * Catalogo indexado: carrega as tres listas em paralelo e as indexa em [indexar].
     *
     * Com `comCanais` (default true) falso, os canais vem so do cache.
     * Uma falha ao carregar uma lista vira lista vazia.
     */
    suspend fun carregar(xtream: Profile, comCanais: Boolean = true): IndicesBusca = coroutineScope {
        val canaisD = async {
            if (comCanais) {
                try {
                    Lista.tudo(xtream, Kind.LIVE)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    emptyList()
                }
            } else noCache(Kind.LIVE) ?: emptyList()
        }
        val filmesD = async {
            try {
                Lista.tudo(xtream, Kind.MOVIE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
        }
        val seriesD = async {
            try {
                Lista.tudo(xtream, Kind.SERIES)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
        }
        // All three loads start before the first await, so they run concurrently; the await order
        // only fixes the argument order.
        indexar(canaisD.await(), filmesD.await(), seriesD.await())
    }

    /**
     * The mutex serialises indexing, so two concurrent calls with the same lists build the indices
     * once; the second call finds them in ultimo and returns them.
     */
    internal suspend fun indexar(c: List<Item>, f: List<Item>, s: List<Item>): IndicesBusca = montagem.withLock {
        ultimo.let { anterior ->
            if (anterior != null && anterior.canais === c && anterior.filmes === f && anterior.series === s) {
                anterior.indices
            } else {
                // Indexing runs on Dispatchers.Default so the heavy work does not occupy the
                // caller's dispatcher; it runs while the lock is still held.
                withContext(Dispatchers.Default, MontarIndicesBusca(c, f, s))
            }
        }
    }

    /** Fabrica do indice de busca, substituivel. */
    internal var criarIndice: (List<Item>) -> IndiceBusca = ::IndiceBusca

    internal class Montado(val canais: List<Item>, val filmes: List<Item>, val series: List<Item>, val indices: IndicesBusca)
}
