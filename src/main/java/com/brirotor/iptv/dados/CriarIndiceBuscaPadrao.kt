/*
 * Exposes the IndiceBusca constructor as a function value for code expecting (List<Item>) ->
 * IndiceBusca.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.IndiceBusca

/** Referência ao construtor de [IndiceBusca]. */
internal object CriarIndiceBuscaPadrao : (List<Item>) -> IndiceBusca {
    /**
     * Each call builds a new index from the given items.
     */
    override fun invoke(itens: List<Item>): IndiceBusca = IndiceBusca(itens)
}
