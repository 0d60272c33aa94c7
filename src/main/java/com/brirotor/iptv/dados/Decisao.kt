/*
 * Closed set of four decision outcomes; Renovacao carries a previous string, Troca the old
 * ContaSync.
 */
package com.brirotor.iptv.dados

sealed interface Decisao {
    data object Semear : Decisao

    data object Mesma : Decisao

    data class Renovacao(val anterior: String) : Decisao

    data class Troca(val antiga: ContaSync) : Decisao
}
