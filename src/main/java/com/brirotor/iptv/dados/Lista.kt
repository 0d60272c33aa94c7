package com.brirotor.iptv.dados

import com.brirotor.iptv.Cache
import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lista leve do IPTV. Ao vivo vai direto ao Repo com cache em memória; os demais kinds passam
 * pela lista de VOD, que usa o disco local.
 */
object Lista {

    /**
     * Volatile so coroutines on IO threads see the disk set by iniciar.
     */
    @Volatile private var disco: DiscoVod? = null
    /**
     * The disk is passed as a lambda so the VOD list reads the current value on each use, and a
     * later call to iniciar still takes effect.
     */
    private val vod = ListaVodCom(FonteVodRepo, { disco })

    /** Conecta o disco de VOD na pasta dada. */
    fun iniciar(pasta: File) { disco = DiscoVod(pasta) }

    /** Solta o cache de VOD. */
    fun esquecer() { vod.esquecer() }

    /* ─────────── Categorias ─────────── */

    suspend fun categorias(xtream: Profile, kind: Kind): List<Cat> {
        if (kind != Kind.LIVE) return vod.categorias(xtream, kind)
        // An empty list, once stored, also counts as a hit and is not fetched again.
        Cache.cats[kind]?.let { return it }
        val lista = withContext(Dispatchers.IO) { Repo.categories(xtream, kind) }
        Cache.cats[kind] = lista
        return lista
    }

    /* ─────────── Conteúdo de uma categoria ─────────── */

    /**
     * Conteúdo de uma categoria específica, guardado no cache pela chave de kind e categoria.
     */
    suspend fun daCategoria(xtream: Profile, kind: Kind, catId: String): List<Item> {
        // Unlike the other methods, every kind, live or not, is served from this memory cache.
        val k = Cache.key(kind, catId)
        Cache.content[k]?.let { return it }
        val lista = withContext(Dispatchers.IO) {
            Repo.byCategory(xtream, kind, catId)
        }
        Cache.content[k] = lista
        return lista
    }

    /* ─────────── Todos os itens ─────────── */

    /**
     * Todos os itens do kind.
     */
    suspend fun tudo(xtream: Profile, kind: Kind): List<Item> {
        if (kind != Kind.LIVE) return vod.todos(xtream, kind)
        // Live "all" is never cached, so every call goes to the Repo.
        return withContext(Dispatchers.IO) { Repo.all(xtream, kind) }
    }
}
