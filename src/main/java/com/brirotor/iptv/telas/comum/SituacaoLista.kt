/*
 * Five states of the active list, held by ResumoAssinatura.situacao.
 */
package com.brirotor.iptv.telas.comum

enum class SituacaoLista {
    ATIVA, VENCIDA, SEM_CONEXAO, CONSULTANDO, RECUSADA
}
