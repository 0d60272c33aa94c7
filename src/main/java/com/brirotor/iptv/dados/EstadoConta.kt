/*
 * Result of an account check: Ok and Vencida carry InfoConta, while Recusada and SemConexao carry
 * no data.
 */
package com.brirotor.iptv.dados

sealed interface EstadoConta {
    data class Ok(val info: InfoConta) : EstadoConta
    data class Vencida(val info: InfoConta) : EstadoConta
    data object Recusada : EstadoConta
    data object SemConexao : EstadoConta // não alcançou o servidor
}
