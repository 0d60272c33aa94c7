/*
 * Wraps one search request as a suspend function object that a caller can run later in a coroutine
 * scope; running it hands the request's term and tab, the three indices and the hide predicate to
 * Busca.buscar.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.dados.IndicesBusca
import com.brirotor.iptv.telas.comum.Busca
import com.brirotor.iptv.telas.comum.PedidoBusca
import com.brirotor.iptv.telas.comum.ResultadoBusca
import kotlinx.coroutines.CoroutineScope

/** Executa a busca do pedido sobre os indices de canais, filmes e series. */
internal class ExecutarBusca(
    private val pedido: PedidoBusca,
    private val idx: IndicesBusca,
    private val ocultar: (Item) -> Boolean
) : suspend (CoroutineScope) -> ResultadoBusca {
    /**
     * The scope argument goes unused, and each call repeats the search with the values given at
     * construction.
     */
    override suspend fun invoke(scope: CoroutineScope): ResultadoBusca =
        Busca.buscar(pedido.termo, pedido.aba, idx.canais, idx.filmes, idx.series, ocultar)
}
