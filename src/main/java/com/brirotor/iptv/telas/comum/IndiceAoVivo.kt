package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/** Índice ao vivo montado uma vez por lista.
 *
 *  Remove ids repetidos (fica a primeira ocorrência), guarda o item por id,
 *  a posição de cada id e, num BooleanArray alinhado, se o grupo do canal é
 *  adulto. Os nomes já normalizados ficam prontos para a busca.
 */
class IndiceAoVivo(
    lista: List<Item>,
    ehAdulto: (String) -> Boolean,
    grupoParcial: Boolean = false
) {
    val origem: List<Item> = lista
    val todos: List<Item>
    val porId: Map<String, Item>
    /** posição NA LISTA RENDERIZADA de cada id, 1-baseada */
    val numeros: Map<String, Int>
    private val adulto: BooleanArray
    val livres: List<Item>
    private val nomes: Array<String>
    /** contagem por categoria quando a fonte é a lista inteira; null quando
     *  a fonte é um recorte de grupo. */
    val contagem: Map<String, Int>?

    init {
        val u = ArrayList<Item>(lista.size)
        val by = HashMap<String, Item>(lista.size * 2)
        val num = HashMap<String, Int>(lista.size * 2)
        for (c in lista) {
            // Only the first occurrence of an id is kept; a later duplicate never replaces the
            // item or its number.
            if (!by.containsKey(c.id)) {
                by[c.id] = c
                u.add(c)
                // Read after add, so numbering starts at 1 and has no gaps: ids "a","b","a","c"
                // give 1, 2, 3.
                num[c.id] = u.size
            }
        }
        todos = u
        porId = by
        numeros = num
        // ehAdulto runs once per item here, so buscar pays no per-keystroke cost for the group
        // check.
        val ad = BooleanArray(u.size) { ehAdulto(u[it].group.orEmpty()) }
        adulto = ad
        livres = u.filterIndexed { i, _ -> !ad[i] }
        nomes = Array(u.size) { EstadoAoVivo.normalizar(u[it].name) }
        // A group slice counts only part of the categories, so contagem stays null instead of
        // holding partial totals.
        contagem = if (grupoParcial) null else EstadoAoVivo.contagemPorCategoria(u)
    }

    /** Busca pelo nome normalizado sobre a lista renderizada; com
     *  `semAdulto` os canais de grupo adulto ficam de fora. */
    fun buscar(termo: String, semAdulto: Boolean): List<Item> {
        val q = EstadoAoVivo.normalizar(termo)
        // A term that normalizes to empty returns nothing, not the whole list.
        if (q.isEmpty()) return emptyList()
        val out = ArrayList<Item>()
        for (i in nomes.indices) {
            if (semAdulto && adulto[i]) continue
            if (nomes[i].contains(q)) out.add(todos[i])
        }
        return out
    }
}
