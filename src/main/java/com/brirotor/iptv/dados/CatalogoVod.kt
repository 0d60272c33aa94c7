package com.brirotor.iptv.dados

import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.SeriesData
import com.brirotor.iptv.telas.comum.AtorVod
import com.brirotor.iptv.telas.comum.ElencoVod
import com.brirotor.iptv.telas.comum.EpisodiosVod
import com.brirotor.iptv.telas.comum.FichaVod
import com.brirotor.iptv.telas.comum.Formatos

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Fachada dos dados de VOD: catálogo, ficha, TMDb e ator.
 *
 * As leituras `xEmCache` só consultam a memória; as `suspend` buscam e guardam.
 */
object CatalogoVod {
    // Últimas 12 séries, em ordem de acesso (LRU).
    private val series = object : LinkedHashMap<String, SeriesData>(16, 0.75f, true) {
        // With access order on, get also refreshes an entry, so the 13th distinct series drops the
        // one read least recently.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SeriesData>?) = size > 12
    }

    fun todosEmCache(kind: Kind): List<Item>? = Cache.content[Cache.key(kind, "__all")]

    // ---- meta do item (ficha: gênero, sinopse...) ----------------------------------------------

    private fun chaveMeta(item: Item) = "${item.kind.name}${item.id}"
    fun metaEmCache(item: Item): Meta? = Cache.meta[chaveMeta(item)]

    /** Meta vazio não é gravado. */
    suspend fun meta(p: Profile, item: Item): Meta? {
        metaEmCache(item)?.let { return it }
        // Series meta comes from the series read, which also fills the meta cache.
        if (item.kind == Kind.SERIES) return serie(p, item).meta   // a série já traz a própria meta
        return withContext(Dispatchers.IO, CarregarMetaVod(p, item))
            .also { if (it != Meta()) Cache.meta[chaveMeta(item)] = it }
    }

    // ---- série ---------------------------------------------------------------------------------

    private fun chaveSerie(p: Profile, s: Item) = "${p.host}|${s.seriesId ?: s.id}"
    /**
     * LinkedHashMap in access order changes on every get, so reads also need the lock.
     */
    fun serieEmCache(p: Profile, s: Item): SeriesData? = synchronized(series) { series[chaveSerie(p, s)] }

    suspend fun serie(p: Profile, s: Item): SeriesData {
        serieEmCache(p, s)?.let { return it }
        val lida = withContext(Dispatchers.IO, CarregarSerieVod(p, s))
        // Seasons are cleaned before the emptiness check, so a series whose seasons all get
        // dropped is kept only if its meta is non-empty.
        val sd = lida.copy(seasons = EpisodiosVod.limpar(lida.seasons))
        // An empty result is not cached, so a failed read is retried on the next call.
        if (sd.seasons.isNotEmpty() || sd.meta != Meta()) {
            synchronized(series) { series[chaveSerie(p, s)] = sd }
            // Lets metaEmCache answer for a series without another fetch.
            Cache.meta[chaveMeta(s)] = sd.meta   // a meta da série também vai para o cache
        }
        return sd
    }

    // ---- TMDb ----------------------------------------------------------------------------------

    /** Null com o TMDb desligado. */
    suspend fun ficha(item: Item, meta: Meta): FichaTmdb? {
        if (!AppPrefs.useTmdb) return null
        return TmdbVod.ficha(Formatos.tituloLimpo(item.name), FichaVod.ano(meta.ano, item.name), item.kind == Kind.SERIES, meta.tmdbId)
    }

    /** TMDb quando veio; senão o elenco do provedor. */
    fun elenco(ficha: FichaTmdb?, meta: Meta): List<PessoaVod> =
        ElencoVod.limpar(ficha?.elenco.orEmpty()).ifEmpty { ElencoVod.doTexto(meta.elenco) }

    /** Episódios da temporada pelo TMDb; vazio sem ficha ou com o TMDb desligado. */
    suspend fun episodiosTmdb(ficha: FichaTmdb?, temporada: String): Map<String, EpTmdb> {
        // Checked again here because the setting may have been turned off after the ficha was
        // fetched.
        if (ficha == null || !AppPrefs.useTmdb) return emptyMap()
        return TmdbVod.temporada(ficha.tmdbId, temporada)
    }

    // ---- ator ----------------------------------------------------------------------------------

    /**
     * Página do ator: perfil do TMDb casado com o que tem assistível.
     * Sem achado no TMDb, sai sem perfil e com a lista vazia.
     */
    suspend fun ator(p: Profile, nome: String): PaginaAtor {
        // A null from atorTmdb covers both TMDb being off and the actor not being found.
        val (ator, creditos) = atorTmdb(nome) ?: return PaginaAtor(null, emptyList())
        return PaginaAtor(ator, obrasDoAtor(p, creditos))
    }

    /** Perfil e créditos do ator no TMDb; null com o TMDb desligado. */
    suspend fun atorTmdb(nome: String): Pair<AtorTmdb, List<CreditoAtor>>? = if (AppPrefs.useTmdb) {
        TmdbVod.ator(nome)
    } else {
        null
    }

    /** Casa cada crédito com o catálogo assistível. */
    suspend fun obrasDoAtor(p: Profile, creditos: List<CreditoAtor>): List<ObraAtor> =
        coroutineScope(CasarObrasDoAtor(creditos, p))

    // ---- resumos do catálogo, refeitos quando a lista muda ou a hora vira ----------------------

    /** Contagem e "novos" de um kind, válidos para a lista e a hora em que foram feitos. */
    class ResumoVod(
        val novos: Set<String>,
        val contagem: Map<String, Int>,
        lista: List<Item>,
        internal val hora: Long,
    ) {
        // Holds the list weakly, so a resumo never keeps an old catalogue list alive; once that
        // list is collected, eDe is false and the resumo is rebuilt.
        private val de = WeakReference(lista)
        internal fun eDe(l: List<Item>) = de.get() === l
    }
    private val resumos = java.util.HashMap<Kind, ResumoVod>()
    private val indices = java.util.HashMap<Kind, Pair<List<Item>, Map<String, Item>>>()

    fun resumoEmCache(kind: Kind, lista: List<Item>?, agoraSeg: Long): ResumoVod? = synchronized(resumos) {
        // Valid only for the very same list instance and the same clock hour: agoraSeg / 3600
        // turns 7200..10799 into hour 2, so a call at 10800 forces a new resumo. A null list never
        // hits.
        resumos[kind]?.takeIf { lista != null && it.eDe(lista) && it.hora == agoraSeg / 3600 }
    }

    /** Resumo do kind, calculado fora da thread principal e guardado. */
    suspend fun resumo(kind: Kind, list: List<Item>?, agoraSeg: Long): ResumoVod =
        resumoEmCache(kind, list, agoraSeg) ?: withContext(Dispatchers.Default, MontarResumoVod(list.orEmpty(), agoraSeg))
            .also { synchronized(resumos) { resumos[kind] = it } }

    /** Índice do catálogo do kind, refeito só quando a lista muda. */
    internal suspend fun indice(p: Profile, kind: Kind): Map<String, Item> {
        val lista = Lista.tudo(p, kind)
        // Identity check, not equality: a list with the same items but a new instance still
        // rebuilds the index.
        synchronized(indices) { (indices[kind])?.let { if (it.first === lista) return it.second } }
        // Built outside the lock, so two callers may both build it; the later write wins and both
        // results are equal for the same list.
        val idx = withContext(Dispatchers.Default) { AtorVod.indice(lista) }
        synchronized(indices) { indices[kind] = lista to idx }
        return idx
    }
}
