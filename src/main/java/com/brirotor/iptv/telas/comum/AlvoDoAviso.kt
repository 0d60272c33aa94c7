package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import java.text.Normalizer
import java.util.Locale

/**
 * Localiza, na lista que chegou, o item que o aviso apontou, por id ou por nome.
 */
object AlvoDoAviso {

    /**
     * Ignora acento e caixa e junta os espaços, pra os nomes baterem mesmo
     * quando a grafia não é idêntica. O acento sai depois do NFD, onde ele
     * vira um Mark.
     */
    private val acentos = Regex("\\p{M}+")
    /**
     * Any run of whitespace becomes one space, so differences in spacing don't stop a match.
     */
    private val espacos = Regex("\\s+")

    fun normalizar(s: String): String {
        val nfd = Normalizer.normalize(s, Normalizer.Form.NFD)
        // Locale.ROOT keeps lowercasing independent of the device language, so "Ação  Total"
        // always becomes "acao total".
        return acentos.replace(nfd, "").lowercase(Locale.ROOT)
            .replace(espacos, " ").trim()
    }

    /**
     * A busca, só entre os itens que não estão escondidos. `porId` casa por
     * igualdade com o `id` ou o `seriesId`; senão vale o nome, pela
     * normalização acima (igual primeiro, contém depois).
     */
    fun procurar(
        lista: List<Item>,
        texto: String,
        porId: Boolean,
        escondido: (Item) -> Boolean,
    ): Item? {
        val consulta = texto.trim()
        // An empty query returns null instead of matching every item through contains.
        if (consulta.isEmpty()) return null
        val visiveis = lista.filterNot(escondido)
        // The id comparison is exact, with no normalization.
        if (porId) return visiveis.firstOrNull { it.id == consulta || it.seriesId == consulta }

        val alvo = normalizar(consulta)
        // A query made only of accents or spaces normalizes to empty and would otherwise match
        // every name.
        if (alvo.isEmpty()) return null
        val pares = visiveis.map { it to normalizar(it.name) }
        // An exact match wins even when an earlier item contains the text; with several
        // candidates, the first in list order wins.
        return pares.firstOrNull { it.second == alvo }?.first
            ?: pares.firstOrNull { it.second.contains(alvo) }?.first
    }

    /**
     * Ordena a lista como o catálogo a mostra, pela posição da categoria de
     * cada item; item sem categoria conhecida vai pro fim. A lista de entrada
     * não é alterada.
     *
     * Com nome de categoria repetido, vale a primeira ocorrência (`putIfAbsent`).
     */
    fun ordemDoCatalogo(itens: List<Item>, categorias: List<Cat>): List<Item> {
        val positions = HashMap<String, Int>()
        for ((i, c) in categorias.withIndex()) {
            // The first occurrence keeps the smallest position, so a repeated name doesn't push
            // its items further back.
            positions.putIfAbsent(c.name, i)
        }
        // sortedBy is stable: items in the same category, and items without a known category
        // (MAX_VALUE), keep their incoming order.
        return itens.sortedBy { positions[it.group] ?: Int.MAX_VALUE }
    }
}
