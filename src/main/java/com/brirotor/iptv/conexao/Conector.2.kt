package com.brirotor.iptv.conexao

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Dispara uma tentativa de conexão para cada item na MESMA hora e devolve o primeiro
 * item cuja tentativa confirmar, ou null se nenhuma confirmou.
 *
 * Cada tentativa tem seu próprio prazo ([tempoMs]). Tentativas que recusam, estouram
 * o prazo ou dão erro contam como "não confirmou" — não travam a corrida.
 * Quando uma confirma, as que ainda tentavam são canceladas.
 */
suspend fun <T> primeiraQueAceita(
    itens: List<T>,
    tempoMs: Long,
    tenta: suspend (T) -> Boolean
): T? = coroutineScope {
    // An empty list returns null right away and starts no attempts.
    if (itens.isEmpty()) return@coroutineScope null

    val aceito = CompletableDeferred<T?>()

    val trabalhos = itens.map { item ->
        launch {
            val confirmou = withTimeoutOrNull(tempoMs) {
                try {
                    tenta(item)
                } catch (e: TimeoutCancellationException) {
                    // TimeoutCancellationException is a subclass of CancellationException, so it
                    // has to be caught first. Otherwise a plain timeout would fail the Deferred.
                    throw e // deixa o prazo do withTimeoutOrNull agir
                } catch (e: CancellationException) {
                    // Repassa a cancelação ao Deferred antes de relançar.
                    aceito.completeExceptionally(e)
                    throw e
                } catch (e: Exception) {
                    false // erro numa tentativa não derruba a corrida
                }
            } ?: false
            // complete only takes effect the first time, so later confirmations are ignored and
            // the earliest one wins.
            if (confirmou) aceito.complete(item)
        }
    }

    // Quando todas terminarem sem ninguém confirmar, aceito completa com null
    launch {
        trabalhos.joinAll()
        // If someone already confirmed, this complete does nothing.
        aceito.complete(null)
    }

    val vencedor = aceito.await()
    // coroutineScope still waits for the cancelled attempts to finish before it returns.
    trabalhos.forEach { it.cancel() } // quem ainda tentava não precisa mais
    vencedor
}
