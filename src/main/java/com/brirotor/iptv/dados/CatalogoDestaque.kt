package com.brirotor.iptv.dados

import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import com.brirotor.iptv.telas.comum.Formatos

import java.util.Collections
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CatalogoDestaque {

    // LRU por ordem de acesso, limitado a 40 destaques prontos.
    private val prontos = Collections.synchronizedMap(object : LinkedHashMap<String, Destaque>(16, 0.75f, true) {
        // With access order on, inserting a 41st entry evicts the one used least recently.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Destaque>?) = size > 40
    })

    private fun chave(item: Item) = item.kind.name + item.id

    // A chave do destaque pronto muda com a preferência do TMDb.
    private fun chavePronto(item: Item) = chave(item) + "|" + AppPrefs.useTmdb

    /** Carrega o destaque completo do item (Xtream + TMDb). Pode demorar na primeira vez. */
    suspend fun carregar(xtream: Profile, item: Item): Destaque {
        prontos[chavePronto(item)]?.let { return it }
        val meta = Cache.meta[chave(item)] ?: withContext(Dispatchers.IO) {
            try {
                // A series without seriesId uses its own id.
                if (item.kind == Kind.SERIES) Repo.seriesInfo(xtream, item.seriesId ?: item.id).meta
                else Repo.vodMeta(xtream, item.id)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that it is not turned into an empty Meta like other
                // errors.
                throw e
            } catch (e: Exception) {
                Meta()
            }
        }.also { if (it != Meta()) Cache.meta[chave(item)] = it }
        val titulo = Formatos.tituloLimpo(item.name)
        // The metadata year is used only when it has exactly 4 characters; otherwise the year
        // comes from the name.
        val ano = meta.ano?.takeIf { it.length == 4 } ?: Formatos.anoDoNome(item.name)
        val serie = item.kind == Kind.SERIES
        val tmdb = if (AppPrefs.useTmdb) Tmdb.titulo(titulo, ano, serie) else null
        val destaque = Destaque(
            item,
            RegraDestaque.completar(meta, tmdb),
            tmdb?.logo,
            tmdb?.estudio,
            tmdb?.lancamento,
            tmdb?.fundo
        )
        // Com TMDb ligado, sem resultado e sem busca registrada, não guarda: tenta de novo depois.
        val tmdbOk = !(AppPrefs.useTmdb && tmdb == null && !Tmdb.procurado(titulo, ano, serie))
        // Caching only when the metadata is non-empty and the TMDb state is settled means failed
        // loads are retried on the next call.
        if (meta != Meta() && tmdbOk) prontos[chavePronto(item)] = destaque
        return destaque
    }

    /** O melhor destaque disponível agora, sem esperar a rede (para placeholder). */
    fun provisorio(item: Item): Destaque =
        prontos[chavePronto(item)] ?: Destaque(item, Cache.meta[chave(item)] ?: Meta(), null)

    fun esquecer() = prontos.clear()
}
