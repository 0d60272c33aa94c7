/*
 * Turns changes of the shared request counter into signals on the presence channel, so the waiting
 * cycle in esperar can renew early instead of sitting out the full interval.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.drop

/**
 * Observa o contador em [Presenca.pedidos]. A cada mudança
 * envia um sinal no canal.
 *
 * Usa Flow com `drop(1)` para ignorar a primeira emissão, que é
 * apenas o valor atual do contador.
 *
 * @param pedido Canal que recebe os sinais.
 *
 * @see Presenca.pedidos
 */
internal class RepassarPedidosPresenca(
    private val pedido: Channel<Unit>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Collecting a snapshotFlow never completes on its own, so this runs until its coroutine is
     * cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // trySend does not suspend: if the channel is full, the signal is dropped instead of
        // holding up the collection, and several quick changes can end up as a single signal.
        snapshotFlow { Presenca.pedidos.intValue }.drop(1).collect { pedido.trySend(Unit) }
    }
}
