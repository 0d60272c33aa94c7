package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind

/**
 * "Novos no VOD" — o que entra na pasta e na faixa 🆕. Filmes contam pela data de adição e séries
 * pela data de atualização (episódio novo). Sem data publicada, a ordem vem dos IDs; se poucos itens
 * têm ID numérico, não há como separar "novo" de "antigo", então o selo fica de fora.
 */
object NovosVod {

    /** Quantos itens levam o selo. */
    const val QUANTOS = 60

    /** Janela do selo em relógio: o que saiu há mais de ~um mês deixa de ter "cara de novo". */
    const val JANELA_SEG = 30L * 24 * 60 * 60

    /** Data para ordenar: série é a atualização; o resto é a adição. */
    fun data(item: Item): Long? = if (item.kind == Kind.SERIES) item.atualizadoEm else item.adicionadoEm

    /**
     * Ids que recebem o selo 🆕 na grade.
     *
     * Se algum item tem data, só o que entrou na última [JANELA_SEG] recebe "NOVO"; itens sem data
     * ficam de fora do selo.
     */
    fun selo(itens: List<Item>, agoraSeg: Long, quantos: Int = QUANTOS): Set<String> {
        // If even one item has a date, the whole list goes by date, and undated items never get
        // the badge, even when IDs could have ordered them.
        if (itens.any { data(it) != null }) {
            // With agoraSeg = 3,000,000 the cutoff is 408,000, so an item dated exactly 408,000
            // still counts as new.
            val corte = agoraSeg - JANELA_SEG
            return itens
                .filter { (data(it) ?: Long.MIN_VALUE) >= corte }
                .sortedByDescending { data(it) }
                .take(quantos)
                .mapTo(HashSet()) { it.id }
        }
        // Sem data publicada: selo pelos IDs numéricos, só se houver ao menos o dobro de `quantos`.
        val numericos = itens.filter { it.id.toLongOrNull() != null }
        // With the default of 60, the ID fallback needs at least 120 numeric IDs; below that it
        // returns an empty set, not a partial one.
        if (numericos.size < quantos * 2) return emptySet()
        return Novidades.recentes(numericos).take(quantos).mapTo(HashSet()) { it.id }
    }

    /**
     * Ordena a pasta: pela ordem de ID e, se algum item tiver data, pela data (mais nova primeiro).
     */
    fun ordenar(itens: List<Item>): List<Item> {
        // The ID order comes first so that undated items, which all share Long.MIN_VALUE and go
        // last, keep it, because sortedByDescending is stable.
        val porId = Novidades.recentes(itens)
        // When no item has a date, the ID order is returned without the date sort.
        if (itens.none { data(it) != null }) return porId
        return porId.sortedByDescending { data(it) ?: Long.MIN_VALUE }
    }

    /** Receita pronta pra catálogo: ordena e limita. */
    fun recentes(itens: List<Item>, quantos: Int = 200): List<Item> =
        ordenar(itens).take(quantos)

    /**
     * Rótulo do selo conforme o TIPO: série leva "NOVO EP.", o resto "NOVO".
     */
    fun rotulo(kind: Kind): String =
        if (kind == Kind.SERIES) "NOVO EP." else "NOVO"

    /** Nome da pasta conforme o TIPO (mesmo critério do rótulo). */
    fun nomeCategoria(kind: Kind): String =
        if (kind == Kind.SERIES) "Novos episódios" else "Recém adicionados"
}
