package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Item

/**
 * Regras puras da busca: abas por escopo, pontuação, filtro, ranking e fatiamento
 * dos resultados.
 */
object Busca {

    /** Termo com menos disso → tela orienta a digitar mais, sem rodar a busca. */
    const val MINIMO = 2

    /** Quantos resultados entram no render inicial de cada seção (e de cada aba). */
    const val PAGINA = 20

    // -----------------------------------------------------------------------------------------
    // Conjunto de abas visíveis por escopo
    // -----------------------------------------------------------------------------------------

    /**
     * Abas que fazem sentido dentro de cada escopo. A aba "Tudo" só existe no escopo
     * global; nos escopos por-seção só a aba da própria seção aparece.
     */
    fun abas(escopo: EscopoBusca): List<AbaBusca> = when (escopo) {
        // TUDO exposes every tab, so abaInicial here is whatever entry AbaBusca declares first.
        EscopoBusca.TUDO    -> AbaBusca.entries
        EscopoBusca.FILMES  -> listOf(AbaBusca.FILMES)
        EscopoBusca.SERIES  -> listOf(AbaBusca.SERIES)
        EscopoBusca.CANAIS  -> listOf(AbaBusca.AO_VIVO)
    }

    /** Aba inicial a usar quando a tela abre em [escopo]. */
    fun abaInicial(escopo: EscopoBusca): AbaBusca = abas(escopo).first()

    /**
     * Aba efetiva pra renderizar: se [aba] não é válida no [escopo], cai pra primeira
     * aba válida.
     */
    fun abaNoEscopo(aba: AbaBusca, escopo: EscopoBusca): AbaBusca =
        if (aba in abas(escopo)) aba else abaInicial(escopo)

    /** Termo curto demais — tela mostra a dica em vez da lista. */
    fun curto(termo: String) = Formatos.normalizar(termo).length < MINIMO

    /** Predicado de esconder conteúdo adulto (lista + resultados). */
    fun ocultarAdulto(esconder: Boolean): (Item) -> Boolean =
        { it -> esconder && AdultGate.isAdult(it.group) }

    // -----------------------------------------------------------------------------------------
    // Pedido + orquestração
    // -----------------------------------------------------------------------------------------

    /**
     * Devolve o resultado já calculado só quando ele vale para o pedido. Dois jeitos
     * valem: (a) o pedido *é* o que foi calculado, ou (b) o cálculo tem a mesma aba e
     * o mesmo filtro de adulto e não está vazio. Qualquer outra coisa devolve nulo.
     */
    fun mostrar(pedido: PedidoBusca, calculadoPara: PedidoBusca?, resultado: ResultadoBusca): ResultadoBusca? =
        if (calculadoPara != null &&
            (calculadoPara == pedido ||
                (calculadoPara.aba == pedido.aba &&
                    calculadoPara.esconder == pedido.esconder &&
                    !resultado.vazio))
        ) resultado else null

    /** Verdadeiro quando já há um cálculo, mas de um termo diferente do pedido. */
    fun esperarDigitacao(pedido: PedidoBusca, calculadoPara: PedidoBusca?): Boolean =
        calculadoPara != null && calculadoPara.termo != pedido.termo

    // -----------------------------------------------------------------------------------------
    // Motor de busca
    // -----------------------------------------------------------------------------------------

    /**
     * Pontua [nome] (já normalizado, sem acentos) contra [termo] (idem): 4 igual, 3 prefixo,
     * 2 em início de palavra, 1 contém, 0 não-match.
     */
    fun pontos(nome: String, termo: String): Int = when {
        // Order matters: each branch implies the later ones, so the first hit is the highest
        // score; reordering would downgrade exact and prefix matches.
        nome == termo -> 4
        nome.startsWith(termo) -> 3
        (" $nome").contains(" $termo") -> 2
        nome.contains(termo) -> 1
        else -> 0
    }

    /**
     * Filtra [indices] por [termo], que é normalizado aqui. Pré-exige 2+ caracteres (senão
     * retorna vazio). Ordena por relevância (score) desc, tamanho de nome asc. Deduplica por
     * (kind, nome) — o mesmo título em categorias diferentes sobe uma vez. Limita a [max].
     */
    fun filtrar(
        indices: List<IndiceBusca>,
        termo: String,
        max: Int,
        ocultar: (Item) -> Boolean
    ): List<Item> {
        // Normalizing here too lets callers pass raw input; a term under MINIMO after normalizing
        // yields an empty list, never an error.
        val t = Formatos.normalizar(termo)
        if (t.length < MINIMO) return emptyList()
        val achados = ArrayList<Triple<Item, String, Int>>()
        for (idx in indices) for ((item, nome) in idx.entradas) {
            val p = pontos(nome, t)
            // Zero-score entries and hidden items are dropped before ranking, so they never take a
            // slot in the dedup or the max cut.
            if (p > 0 && !ocultar(item)) achados.add(Triple(item, nome, p))
        }
        // Mais relevante primeiro; a partir do mesmo score, o nome mais curto.
        achados.sortWith(
            compareByDescending<Triple<Item, String, Int>> { it.third }
                .thenBy { it.second.length }
        )
        // Dedup por (kind, nome). Ordenado por relevância, mantém o 1º.
        val vistos = HashSet<Pair<Any?, String>>()
        // HashSet.add returns false for a (kind, nome) pair already seen, so after the sort only
        // the best-ranked copy survives; the same name under a different kind still counts as
        // distinct.
        val unicos = achados.filter { vistos.add(it.first.kind to it.second) }
        // The cut happens after dedup, so max counts distinct titles, not raw hits.
        return unicos.take(max).map { it.first }
    }

    /**
     * Dado o termo, retorna os candidatos de canais e de VOD da [aba], já em ranking.
     */
    fun buscar(
        termo: String,
        aba: AbaBusca,
        canais: IndiceBusca,
        filmes: IndiceBusca,
        series: IndiceBusca,
        ocultar: (Item) -> Boolean
    ): ResultadoBusca {
        // Channels are searched only in TUDO and AO_VIVO; other tabs skip the index scan entirely.
        val c = if (aba == AbaBusca.TUDO || aba == AbaBusca.AO_VIVO)
            filtrar(listOf(canais), termo, 40, ocultar) else emptyList()
        val v = when (aba) {
            // In TUDO, movies and series share one 40-item ranking, so a strong series hit can
            // push movies out.
            AbaBusca.TUDO   -> filtrar(listOf(filmes, series), termo, 40, ocultar)
            AbaBusca.FILMES -> filtrar(listOf(filmes), termo, 60, ocultar)
            AbaBusca.SERIES -> filtrar(listOf(series), termo, 60, ocultar)
            AbaBusca.AO_VIVO -> emptyList()
        }
        return ResultadoBusca(c, v)
    }

    /**
     * Seleciona o que mostrar e quanto de cada seção dada a [aba] ativa e o [limite] de
     * render. Em TUDO mostra no máximo [canaisEmTudo]/[vodsEmTudo] por seção, sem
     * excedente; nas abas específicas mostra até [limite] e a sobra entra como
     * `excedente`.
     */
    fun fatiar(
        resultado: ResultadoBusca,
        aba: AbaBusca,
        limite: Int,
        canaisEmTudo: Int,
        vodsEmTudo: Int
    ): FatiaBusca = when (aba) {
        // TUDO never reports surplus, so the screen cannot offer "see more" from there.
        AbaBusca.TUDO -> FatiaBusca(
            canais = resultado.canais.take(canaisEmTudo),
            vods = resultado.vods.take(vodsEmTudo),
            faltam = 0
        )
        AbaBusca.FILMES, AbaBusca.SERIES -> FatiaBusca(
            canais = emptyList(),
            vods = resultado.vods.take(limite),
            faltam = (resultado.vods.size - limite).coerceAtLeast(0)
        )
        AbaBusca.AO_VIVO -> FatiaBusca(
            canais = resultado.canais.take(limite),
            vods = emptyList(),
            faltam = (resultado.canais.size - limite).coerceAtLeast(0)
        )
    }
}
