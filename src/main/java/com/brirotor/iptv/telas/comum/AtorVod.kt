package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.dados.AtorTmdb
import com.brirotor.iptv.dados.CreditoAtor
import com.brirotor.iptv.dados.ObraAtor

/**
 * Regras **puras** da tela de ator de VOD. Tudo que decide algo aqui recebe dados prontos e
 * devolve um dado — nada de rede, disco ou árvore Compose.
 */
object AtorVod {
    /** Quanto o app espera pela busca por ator antes de assumir que a rede não respondeu. */
    const val LIMITE_BUSCA_MS = 30_000L

    /** Passou do limite e a busca continua em andamento. */
    fun aindaProcurando(esperaMs: Long, carregando: Boolean): Boolean =
        carregando && esperaMs >= LIMITE_BUSCA_MS

    /** Índice “título normalizado → item do catálogo”; o primeiro ganha em empate. Títulos
     *  que [Titulos.casar] deixa vazios nunca entram no índice. */
    fun indice(itens: List<Item>): Map<String, Item> {
        // The capacity is presized to twice the item count so the map does not rehash while it
        // fills.
        val indice = HashMap<String, Item>(itens.size * 2)
        for (item in itens) {
            val titulo = Titulos.casar(item.name)
            // putIfAbsent keeps the first item for a repeated normalized title. A later duplicate
            // never replaces it.
            if (titulo.isNotEmpty()) indice.putIfAbsent(titulo, item)
        }
        return indice
    }

    /**
     * Só o que é assistível agora: cruza os créditos do ator com os catálogos de filmes e de
     * séries, pelo título e, se não achar, pelo título original. O campo “como” só passa
     * quando o papel não está em branco. Do mais novo para o mais velho (sem ano fica no fim).
     */
    fun obras(
        creditos: List<CreditoAtor>,
        filmes: Map<String, Item>,
        series: Map<String, Item>,
    ): List<ObraAtor> {
        // Sorting happens before matching and dedup, so when two credits land on the same catalog
        // item, the newest credit's year and role are the ones kept. Years are compared as
        // strings, and a missing year becomes an empty string, which sorts last in descending
        // order.
        return creditos
            .sortedByDescending { it.ano.orEmpty() }
            .mapNotNull { credito ->
                val catalogo = if (credito.serie) series else filmes
                // The normalized title is the lookup key on both sides, so it has to go through
                // the same Titulos.casar used to build the index. The original title is tried only
                // when the main title finds nothing. When neither matches, the credit is dropped.
                val item = catalogo[Titulos.casar(credito.titulo)]
                    ?: credito.tituloOriginal?.let { catalogo[Titulos.casar(it)] }
                    ?: return@mapNotNull null
                // A blank role becomes null, so line() leaves out the "como" piece instead of
                // printing "como " with nothing after it.
                ObraAtor(item = item, ano = credito.ano, papel = credito.papel?.ifBlank { null })
            }
            // Créditos diferentes podem cair na mesma obra do catálogo — fica só a primeira.
            .distinctBy { it.item.kind to it.item.id }
    }

    /** As abas da filmografia: tudo, só filmes ou só séries. */
    fun filtrar(obras: List<ObraAtor>, aba: AbaAtor): List<ObraAtor> = when (aba) {
        AbaAtor.TUDO -> obras
        // Kinds other than MOVIE and SERIES appear only under TUDO.
        AbaAtor.FILMES -> obras.filter { it.item.kind == Kind.MOVIE }
        AbaAtor.SERIES -> obras.filter { it.item.kind == Kind.SERIES }
    }

    /**
     * Se o nome desce para uma linha própria: a partir de 150% da medida, ou de 200% com a
     * tela deitada.
     */
    fun tituloEmLinhaPropria(pct: Int, deitado: Boolean = false): Boolean =
        pct >= if (deitado) 200 else 150

    /** O foco inicial é pedido uma única vez, quando a tela terminou de carregar. */
    fun pedeFocoInicial(jaFeito: Boolean, carregando: Boolean): Boolean =
        !jaFeito && !carregando

    /** “2015 · como Davy Jones”. Pedaços ausentes caem fora. */
    fun linha(o: ObraAtor): String =
        listOfNotNull(o.ano, o.papel?.let { "como $it" }).joinToString(" · ")

    /** Rótulo do tipo da obra: SÉRIE ou FILME. */
    fun tipo(item: Item): String = if (item.kind == Kind.SERIES) "SÉRIE" else "FILME"

    /**
     * Ofício · “nasceu em …” · cidade, numa linha só. A cidade só entra com [comCidade].
     */
    fun linhaPessoa(a: AtorTmdb, comCidade: Boolean): String =
        listOfNotNull(
            a.oficio,
            a.nascimento?.let { "nasceu em $it" },
            a.cidade.takeIf { comCidade },
        ).joinToString(" · ")
}
