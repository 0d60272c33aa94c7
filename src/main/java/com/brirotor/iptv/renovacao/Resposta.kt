package com.brirotor.iptv.renovacao

/** A resposta de um passo que pode recusar. Sem conexão distingue-se das
 *  recusas. */
sealed interface Resposta<out T> {
    data class Ok<T>(val v: T) : Resposta<T>
    /**
     * Refusals carry a reason to show. SemConexao has none, so the caller can offer a retry
     * instead.
     */
    data class Nao(val motivo: String) : Resposta<Nothing>
    data object SemConexao : Resposta<Nothing>
}
