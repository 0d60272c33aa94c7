package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import kotlin.collections.IndexedValue
import kotlin.comparisons.compareByDescending
import kotlin.comparisons.thenBy

/** Ordenação de itens do mais novo ao mais antigo, pelo id numérico. */
object Novidades {

    /**
     * Maior id numérico primeiro; ids não numéricos vão para o fim. Empates
     * mantêm a ordem de entrada.
     */
    fun recentes(itens: List<Item>): List<Item> =
        itens.withIndex()
            .sortedWith(
                compareByDescending<IndexedValue<Item>> { it.value.id.toLongOrNull() ?: Long.MIN_VALUE }
                    .thenBy { it.index },
            )
            .map { it.value }
}
