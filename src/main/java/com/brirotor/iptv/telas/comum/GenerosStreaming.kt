package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind

/**
 * Descoberta de gêneros por TEXTO.
 *
 * Lê o título da categoria e o gênero que o Xtream já manda, e cruza com um catálogo
 * canônico estável.
 *
 * Quem chama passa quais listas investigar.
 */
object GenerosStreaming {

    /** Barra "Todos": une o que tem gênero. Nunca nome de gênero. */
    const val TODOS = "Todos"

    /**
     * Catálogo canônico. A ordem desta lista desempata os gêneros que empatam em
     * quantidade na barra.
     */
    private val canonicos: List<Pair<String, Regex>> = listOf(
        "Ação" to Regex("\\b(acao|action)\\b"),
        "Aventura" to Regex("\\b(aventuras?|adventure)\\b"),
        "Comédia" to Regex("\\b(comedias?|comedy)\\b"),
        // O "(?<!\bk )" impede que "k drama" (dorama) conte também como Drama.
        "Drama" to Regex("(?<!\\bk )\\bdramas?\\b"),
        "Suspense" to Regex("\\b(suspense|thriller|misterio|mystery)\\b"),
        "Terror" to Regex("\\b(terror|horror)\\b"),
        "Romance" to Regex("\\b(romances?|romantic[oa]s?)\\b"),
        "Ficção científica" to Regex("\\b(ficcao|sci fi|scifi|science fiction)\\b"),
        "Fantasia" to Regex("\\b(fantasia|fantasy)\\b"),
        "Animação" to Regex("\\b(animacao|animacoes|animation|desenhos?)\\b"),
        "Infantil" to Regex("\\b(infantil|infantis|kids|criancas?)\\b"),
        "Anime" to Regex("\\banimes?\\b"),
        "Dorama" to Regex("\\b(doramas?|k ?dramas?)\\b"),
        "Crime" to Regex("\\b(crimes?|policial|policiais)\\b"),
        "Documentário" to Regex("\\b(documentarios?|documentary)\\b"),
        "Família" to Regex("\\b(familia|family)\\b"),
        "Guerra" to Regex("\\b(guerra|war)\\b"),
        "Faroeste" to Regex("\\b(faroeste|western)\\b"),
        "Musical" to Regex("\\b(musical|musicais|music)\\b"),
        "Religioso" to Regex("\\b(religios[oa]s?|gospel|biblic[oa]s?)\\b"),
    )

    /** Posição só desempata. Gênero desconhecido vai para o fim. */
    internal val ordem: Map<String, Int> = canonicos.mapIndexed { i, par -> par.first to i }.toMap()

    /**
     * The raw name breaks ties between names that normalise equal, keeping the order stable.
     */
    private val alfabetica: Comparator<GeneroStreaming> =
        compareBy<GeneroStreaming> { Formatos.normalizar(it.nome) }.thenBy { it.nome }

    /** Caracteriza um nome de categoria: devolve os gêneros canônicos que ele cita. */
    fun deTexto(texto: String?): List<String> {
        // Null or blank input yields no genres rather than failing.
        if (texto.isNullOrBlank()) return emptyList()
        // Patterns are written without accents and in lower case, so matching depends on
        // normalizar stripping accents and case first. One text can yield several genres, e.g.
        // "Ação e Comédia" gives both, in catalogue order.
        val n = Formatos.normalizar(texto)
        return canonicos.filter { (_, regex) -> regex.containsMatchIn(n) }.map { it.first }
    }

    /**
     * Filtra as categorias de GÊNERO para carregar.
     *
     * O critério é o que sobrou depois de tirar o que é serviço e o que é adulto: se
     * ainda resta um gênero canônico no nome, é gênero.
     */
    fun categoriasDeGenero(
        cats: List<Cat>,
        servicoDe: (String) -> String?,
        ehAdulto: (String) -> Boolean,
    ): List<Cat> = cats.filter { cat ->
        !ehAdulto(cat.name) && servicoDe(cat.name) == null && deTexto(cat.name).isNotEmpty()
    }

    // region Cruzamento por título

    /**
     * Usa o título normalizado como identidade do item, já que o mesmo título pode
     * aparecer com `stream_id` distinto.
     */
    private fun chave(item: Item): String = Formatos.chaveTitulo(item.name)

    /**
     * Os gêneros de cada título, vistos nas categorias do provedor.
     *
     * Chave por formato, porque stream_id de filme não se compara com o de série.
     */
    fun indicePorTitulo(listas: List<ListaGenero>): Map<Kind, Map<String, Set<String>>> {
        // Outer map by kind keeps movie and series titles apart even when the titles are equal.
        val out = HashMap<Kind, MutableMap<String, MutableSet<String>>>()
        for (l in listas) {
            val g = deTexto(l.nomeCategoria)
            // Categories with no canonical genre in their name contribute nothing, not even an
            // empty entry for their kind.
            if (g.isEmpty()) continue
            val m = out.getOrPut(l.kind) { HashMap() }
            // Items from every category of the same kind accumulate under one title key, so a
            // title found in "Ação" and "Comédia" ends with both genres.
            l.itens.forEach { m.getOrPut(chave(it)) { linkedSetOf() }.addAll(g) }
        }
        return out
    }

    /**
     * Agrupa por gênero filmes e séries, recebidos em listas separadas.
     *
     * Cada item é ligado ao gênero por:
     *  - a categoria de onde veio;
     *  - [porTitulo]: o cruzamento acima;
     *  - [generoXtream]: o gênero que o próprio item já mandou (casado por catálogo).
     *
     * Ordena por quantidade decrescente, desempatando pela ordem do catálogo.
     */
    fun montar(
        filmes: List<Pair<Item, String?>>,
        series: List<Pair<Item, String?>>,
        porTitulo: Map<Kind, Map<String, Set<String>>>,
        generoXtream: (Item) -> String?,
    ): List<GeneroStreaming> {
        val f = linkedMapOf<String, MutableList<Item>>()
        val s = linkedMapOf<String, MutableList<Item>>()
        juntar(porTitulo, generoXtream, filmes, Kind.MOVIE, f)
        juntar(porTitulo, generoXtream, series, Kind.SERIES, s)
        // Union of keys from both formats, so a genre with only series still appears. Ties in
        // total fall back to catalogue order, and names outside the catalogue go last.
        return (f.keys + s.keys).distinct()
            .map { GeneroStreaming(it, f[it].orEmpty(), s[it].orEmpty()) }
            .filter { it.total > 0 }
            .sortedWith(compareByDescending<GeneroStreaming> { it.total }.thenBy { ordem[it.nome] ?: Int.MAX_VALUE })
    }

    /** Junta os gêneros de cada item e o põe em cada gênero uma vez só (pelo id). */
    private fun juntar(
        porTitulo: Map<Kind, Map<String, Set<String>>>,
        generoXtream: (Item) -> String?,
        lista: List<Pair<Item, String?>>,
        kind: Kind,
        destino: MutableMap<String, MutableList<Item>>,
    ) {
        for ((item, cat) in lista) {
            // A linked set merges the three sources without repeats while keeping their order:
            // category, then title crossing, then the Xtream genre.
            val g = linkedSetOf<String>()
            g += deTexto(cat)
            porTitulo[kind]?.get(chave(item))?.let { g += it }
            g += deTexto(generoXtream(item))
            // Dedup is by id only within one genre, so the same item may sit in several genres; an
            // item already present in a genre is skipped, keeping its first position. The scan is
            // linear per add, so big genres cost quadratic time.
            g.forEach { nome -> destino.getOrPut(nome) { mutableListOf() }.takeIf { l -> l.none { it.id == item.id } }?.add(item) }
        }
    }

    /**
     * Acrescenta a barra "Todos" com os formatos que têm algum gênero. Se não há o que
     * mostrar, devolve a lista como está.
     */
    fun comTodos(generos: List<GeneroStreaming>, filmes: List<Item>, series: List<Item>): List<GeneroStreaming> {
        val f = if (generos.any { it.filmes.isNotEmpty() }) filmes else emptyList()
        val s = if (generos.any { it.series.isNotEmpty() }) series else emptyList()
        return if (f.isEmpty() && s.isEmpty()) generos else generos + GeneroStreaming(TODOS, f, s)
    }

    /**
     * Gêneros com algum item do formato, em ordem alfabética.
     */
    fun deFilmes(generos: List<GeneroStreaming>): List<GeneroStreaming> =
        generos.filter { it.filmes.isNotEmpty() }.sortedWith(alfabetica)

    /**
     * Same rule as deFilmes, for series.
     */
    fun deSeries(generos: List<GeneroStreaming>): List<GeneroStreaming> =
        generos.filter { it.series.isNotEmpty() }.sortedWith(alfabetica)

    /** Itens de uma categoria, já separados por formato. */
    data class ListaGenero(val kind: Kind, val nomeCategoria: String, val itens: List<Item>)

    // endregion
}
