package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind

/**
 * As categorias de uma lista de filmes ou séries do provedor, do jeito que
 * a tela as coloca diante da pessoa, mais as linhas fixas na frente.
 *
 * Os SENTINELAS são linhas que não saíram do provedor: Continuar,
 * Favoritos, Recentes, Pesquisar e Todos, identificados pelos ids abaixo.
 */
object CategoriasVod {
    const val TODOS = "__all"
    const val CONTINUAR = "__cont"
    const val FAVORITOS = "__fav"
    const val RECENTES = "__novos"
    const val PESQUISAR = "__busca"

    /* Prefixo das contagens por id da categoria, guardadas no mesmo mapa
     * das contagens por nome */
    private const val POR_ID = "\u0000id:"

    /* O prefixo "Filmes"/"Séries" com que o provedor batiza as categorias,
     * seguido de um separador (bullet, ponto médio, pipe, dois-pontos,
     * traço, travessão ou barra) */
    private val prefixo = Regex("""^\s*(?:filmes?|s[eé]ries?)\s*[•·|:\-–—/]\s*""", setOf(RegexOption.IGNORE_CASE))

    /**
     * @param contagem o que [contar] fez dos itens: por id e por nome.
     * @param total quantos itens a lista tem, NULO enquanto não há nada.
     * @param comPesquisar inclui a linha "Pesquisar".
     * @param oculta recebe o id da categoria; as ocultas ficam de fora.
     * @param travado marca como bloqueadas as categorias adultas.
     */
    fun montar(
        kind: Kind,
        cats: List<Cat>,
        contagem: Map<String, Int>,
        total: Int?,
        qtdContinuar: Int,
        qtdFavoritos: Int,
        comPesquisar: Boolean,
        oculta: (String) -> Boolean,
        travado: Boolean,
        ehAdulto: (String) -> Boolean,
    ): List<CatVod> = buildList {
        add(CatVod(CONTINUAR, "Continuar", "◷", qtdContinuar))
        add(CatVod(FAVORITOS, "Favoritos", "♡", qtdFavoritos))
        add(CatVod(RECENTES, NovosVod.nomeCategoria(kind), "✦"))
        if (comPesquisar) add(CatVod(PESQUISAR, "Pesquisar", "⌕"))
        add(CatVod(TODOS, "Todos", qtd = total))
        // The first Cat with a given id wins, and later duplicates are dropped. Hidden ones are
        // filtered out after deduplication, so they never show up.
        cats.distinctBy { it.id }.filterNot { oculta(it.id) }.forEach { cat ->
            add(CatVod(cat.id, nomeExibido(cat.name), qtd = qtdDe(contagem, cat), bloqueada = travado && ehAdulto(cat.name)))
        }
    }

    /**
     * [nome] sem o prefixo "Filmes"/"Séries" e o separador, na caixa do
     * provedor. Se nada sobrar, devolve o nome inteiro.
     */
    fun nomeExibido(nome: String): String {
        // Titulos.chave(nome) is what the prefix is matched against; when no prefix matches, the
        // name is returned exactly as given, with no trimming.
        val m = prefixo.find(Titulos.chave(nome)) ?: return nome
        /* Com a chave do mesmo tamanho do nome, a posição do match vale
         * também para o nome; senão o prefixo é tirado do próprio nome */
        val depois = when {
            // The match range is only valid for nome when both strings have the same length.
            // Otherwise the regex runs again on the raw name, and any case differences are handled
            // by IGNORE_CASE.
            Titulos.chave(nome).length == nome.length -> nome.substring(m.range.last + 1)
            else -> prefixo.replace(nome, "")
        }
        val limpo = depois.trim()
        // A name that is nothing but the prefix, like "Filmes -", would leave an empty string, so
        // the full name is kept instead.
        return limpo.ifEmpty { nome }
    }

    /**
     * As linhas em forma de chips: TODOS na frente, depois as demais na
     * ordem em que vêm, sem Pesquisar.
     */
    fun paraChips(l: List<CatVod>): List<CatVod> =
        l.filter { it.id == TODOS } + l.filter { it.id != TODOS && it.id != PESQUISAR }

    /** Quantos itens há por nome de grupo e, quando o item traz, por id de categoria */
    fun contar(todos: List<Item>): Map<String, Int> = HashMap<String, Int>().also { m ->
        todos.forEach { i ->
            val nome = i.group.orEmpty()
            // Items with no group are counted under the empty-string name.
            m[nome] = (m[nome] ?: 0) + 1
            i.categoriaId?.takeIf { it.isNotBlank() }?.let {
                // The POR_ID prefix starts with a NUL character, so these keys can share one map
                // with group-name keys without colliding.
                val chave = POR_ID + it
                m[chave] = (m[chave] ?: 0) + 1
            }
        }
    }

    /**
     * Pelo id quando o catálogo traz o id da categoria, senão pelo nome.
     * NULA quando não há contagem.
     */
    fun qtdDe(contagem: Map<String, Int>, c: Cat): Int? =
        contagem[POR_ID + c.id] ?: contagem[c.name]

    /** O contador que a linha põe na ponta: nulo quando a contagem falta ou não é positiva */
    fun contador(c: CatVod): String? {
        // Zero, negative and null counts all show no counter, not "0".
        val qtd = c.qtd?.takeIf { it > 0 } ?: return null
        /* Um ponto a cada três dígitos, sem depender do locale */
        return qtd.toString().reversed().chunked(3).joinToString(".").reversed()
    }

    /**
     * Qual categoria mostrar ao abrir: a pedida, senão a memorizada,
     * senão TODOS quando a lista inteira já está em cache ou se pede para
     * abrir em Todos, senão a primeira categoria (ou TODOS sem categorias).
     */
    fun inicial(
        pedida: String?,
        memorizada: String?,
        cats: List<Cat>,
        todosEmCache: Boolean,
        abreEmTodos: Boolean = false,
    ): String {
        val mosaicoVazio = todosEmCache || abreEmTodos
        return pedida ?: memorizada ?: if (mosaicoVazio) TODOS else cats.firstOrNull()?.id ?: TODOS
    }

    /**
     * Sem os itens de grupo adulto quando [travado].
     */
    fun semAdulto(
        lista: List<Item>,
        travado: Boolean,
        ehAdulto: (group: String?) -> Boolean,
    ): List<Item> = if (travado) lista.filter { !ehAdulto(it.group) } else lista

    /**
     * Sem os itens que o [catalogo] marca como adultos, para itens que não
     * trazem o grupo: compara pelo id da série, ou pelo id do item quando
     * não há série.
     */
    fun semAdultoDoCatalogo(
        lista: List<Item>,
        catalogo: List<Item>?,
        travado: Boolean,
        ehAdulto: (group: String?) -> Boolean,
    ): List<Item> {
        // Without an unlocked state and a non-empty catalog there is nothing to compare against,
        // so the list is returned unchanged.
        if (!travado || catalogo.isNullOrEmpty()) return lista
        /* Os dois lados saem da mesma forma: o seriesId de uma série, o id
         * dos outros */
        val adultos = catalogo.filter { ehAdulto(it.group) }.map { it.seriesId ?: it.id }.toHashSet()
        // When no item in the catalog is adult, the list comes back as the same instance, without
        // a filtering copy.
        if (adultos.isEmpty()) return lista
        // Keys are built the same way as the adult set, so a series is matched by seriesId even
        // when the item's id differs.
        return lista.filter { (it.seriesId ?: it.id) !in adultos }
    }

    /**
     * Um item por id, na ordem em que aparecem.
     */
    fun semRepetidos(lista: List<Item>): List<Item> = lista.distinctBy { it.id }
}
