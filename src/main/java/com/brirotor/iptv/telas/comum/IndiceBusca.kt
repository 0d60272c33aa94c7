package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/**
 * Cache de normalização pra telas que buscam localmente por texto.
 *
 * Cada item é normalizado uma vez, não a cada letra digitada.
 *
 * A lista é construída uma vez e nunca mutada depois.
 */
class IndiceBusca(itens: List<Item>) {
    /** Snapshot imutável: cada entrada guarda o item original + o texto normalizado. */
    val entradas: List<Pair<Item, String>> = run {
        // Normalization runs once per item at construction; every search then only compares
        // strings.
        itens.map { it to Formatos.normalizar(it.name) }
    }
}
