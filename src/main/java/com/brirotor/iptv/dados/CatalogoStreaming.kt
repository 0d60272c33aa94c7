package com.brirotor.iptv.dados

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.ConteudoStreaming
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.comum.GenerosStreaming
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Catálogo dos streamings (filmes e séries das contas em [chaves]), com os gêneros
 * já calculados guardados em memória por perfil.
 */
object CatalogoStreaming {

    /** Filtro +18: delega para o classificador único em [AdultGate]. */
    internal val adulto: (String) -> Boolean = AdultGate::isAdult

    /** Gêneros do streaming: cruza as categorias do servidor com os títulos do
     *  conteúdo e resolve o gênero por título. "Todos" inclui os sem gênero. */
    internal suspend fun generosFora(
        xtream: Profile, nome: String, chaves: List<String>,
        c: ConteudoStreaming
    ): GenerosDoStreaming {
        // Memo key depends on the order of chaves: the same accounts in another order miss the
        // cache and compute again.
        val memo = "$nome|${chaves.joinToString(",")}"
        // Cache hits are always reported as not failed, since only complete results are stored.
        generosProntos[memo]?.let { return GenerosDoStreaming(it, false) }
        // A one-element array so the catch blocks inside the async lambdas can set the flag; any
        // failure anywhere marks the whole result as partial.
        val falhou = Ref.BooleanRef() // falha parcial NÃO vira cache permanente
        val cats = listOf(Kind.MOVIE, Kind.SERIES).associateWith { kind ->
            try { carregarCategorias(xtream, kind) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { falhou.element = true; emptyList() }
        }
        val nomes = HashMap<Pair<Kind, String>, String>()
        // Category id alone can repeat between movies and series, so the name map is keyed by kind
        // and id.
        for ((kind, lista) in cats) for (cat in lista) nomes[kind to cat.id] = cat.name
        // One semaphore of three permits bounds both the per-account list downloads and the
        // per-category genre lookups below.
        val vez = Semaphore(3)
        // Each account is fetched on its own so one failing account empties only its own lists
        // and the others still count.
        val l = coroutineScope { generosForaTodos(chaves, vez, xtream, falhou) }
        // When two items share a title key, associateBy keeps the last one, so only that item is
        // matched.
        val filmePorTit = c.filmes.associateBy { Formatos.chaveTitulo(it.name) }
        val serPorTit = c.series.associateBy { Formatos.chaveTitulo(it.name) }
        val filmes = generosForaCruzar(l, nomes, Kind.MOVIE, filmePorTit)
        val series = generosForaCruzar(l, nomes, Kind.SERIES, serPorTit)
        // Gênero por título de cada categoria, limitado pelo mesmo semáforo.
        val deGenero = carregarGenerosDeCategorias(cats, vez, xtream, falhou)
        val lista = GenerosStreaming.montar(
            filmes, series, GenerosStreaming.indicePorTitulo(deGenero)
        ) { item -> if (item.kind == Kind.SERIES)
            // Episodes and series entries point to their series through seriesId; without one, the
            // item's own id is the lookup key.
            Cache.generoSerie[item.seriesId ?: item.id] else Cache.generoFilme[item.id] }
        val r = GenerosStreaming.comTodos(lista, c.filmes, c.series)
        // Only a run where every category and list download succeeded is memoized; after a partial
        // failure the next call retries everything instead of serving a gap-filled result forever.
        if (!falhou.element) generosProntos[memo] = r // só cacheia resultado COMPLETO
        return GenerosDoStreaming(r, falhou.element)
    }

    /** Liga cada título das categorias do tipo [kind] ao item do conteúdo com o mesmo
     *  título e ao nome da categoria de origem. */
    private fun generosForaCruzar(
        l: List<Triple<Kind, String, List<Item>>>, nomes: Map<Pair<Kind, String>, String>,
        kind: Kind, porTitulo: Map<String, Item>
    ): List<Pair<Item, String?>> = l.filter { it.first == kind }.flatMap { (tipo, catId, lista) ->
        lista.mapNotNull { item ->
            porTitulo[Formatos.chaveTitulo(item.name)]?.let { it to nomes[tipo to catId] }
        }
    }.distinct()

    /** Roda [bloco]; uma falha (menos o cancelamento) marca [falhou] e devolve [padrao]. */
    internal inline fun <T> generosForaPegar(falhou: Ref.BooleanRef, padrao: T, bloco: () -> T): T =
        try { bloco() } catch (e: CancellationException) { throw e } catch (e: Exception) { falhou.element = true; padrao }

    fun esquecer() {
        // Drops every profile's memo, so the next generos() call downloads and resolves again.
        generosProntos.clear()
    }

    // Resultado final dos gêneros por perfil (nome + chaves).
    private val generosProntos = java.util.concurrent.ConcurrentHashMap<String, List<GeneroStreaming>>()

    /** Baixa as listas de filmes e séries das contas em [chaves]. */
    private suspend fun listas(
        xtream: Profile, chaves: List<String>
    ): List<Triple<Kind, String, List<Item>>> = coroutineScope {
        listasTodas(chaves, xtream)
    }

    /** Baixa o conteúdo bruto (filmes e séries) das contas. */
    suspend fun conteudo(
        xtream: Profile, chaves: List<String>
    ): ConteudoStreaming {
        val l = listas(xtream, chaves)
        val filmes = l.filter { it.first == Kind.MOVIE }.flatMap { it.third }
        val series = l.filter { it.first == Kind.SERIES }.flatMap { it.third }
        return withContext(Dispatchers.Default) { montarConteudo(filmes, series) }
    }

    /** Gêneros prontos, calculados fora da thread principal. */
    suspend fun generos(
        xtream: Profile, nome: String, chaves: List<String>,
        c: ConteudoStreaming
    ): GenerosDoStreaming = withContext(Dispatchers.Default) {
        carregarGeneros(xtream, nome, chaves, c)
    }

    /** Um gênero só (podendo ser o "Todos"). Prioriza reaproveitar o memo de
     *  generos(); só baixa tudo e resolve se ainda não houver resultado em cache. */
    suspend fun genero(
        xtream: Profile, nome: String, chaves: List<String>, s: String
    ): Pair<com.brirotor.iptv.telas.comum.GeneroStreaming?, Boolean> {
        val todos = s == "Todos"
        generosEmCache(nome, chaves)?.let { emCache ->
            val achado = emCache.find { it.nome == s }
            if (achado != null || !todos) return achado to false
        }
        val c = conteudo(xtream, chaves)
        val g = generos(xtream, nome, chaves, c)
        val encontrado = g.lista.find { it.nome == s }
            ?: if (todos) GeneroStreaming("Todos", c.filmes, c.series) else null
        return encontrado to g.falhou
    }

    /** Resultado JÁ calculado por [generos] para este perfil, se houver. */
    fun generosEmCache(nome: String, chaves: List<String>): List<GeneroStreaming>? =
        generosProntos["$nome|${chaves.joinToString(",")}"]
}
