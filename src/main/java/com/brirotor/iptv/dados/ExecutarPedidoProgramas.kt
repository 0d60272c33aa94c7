/*
 * Packs one channel's schedule request and its arguments into a suspend function of a coroutine
 * scope, so a caller can run it later.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.telas.comum.Programa
import kotlinx.coroutines.CoroutineScope

/** Executa um pedido de programação do canal no catálogo. */
internal class ExecutarPedidoProgramas(private val catalogo: CatalogoAoVivoCom, private val novo: CatalogoAoVivoCom.Pedido, private val conta: Conta, private val canalId: String, private val completo: Boolean) : suspend (CoroutineScope) -> List<Programa>? {
    /**
     * The scope is unused; the result, null included, comes straight from executar.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Programa>? = catalogo.executar(novo, conta, canalId, completo)
}
