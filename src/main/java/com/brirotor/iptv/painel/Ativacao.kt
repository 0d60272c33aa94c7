package com.brirotor.iptv.painel

import kotlinx.coroutines.delay

/** A cada quantos milissegundos a TV consulta o painel esperando a aprovação. */
const val INTERVALO_ATIVACAO_MS = 4_000L

/** Quantos sorteios seguidos antes da pausa [PAUSA_APOS_SORTEIOS_MS]. */
const val MAX_SORTEIOS_SEGUIDOS = 3

/** Pausa após [MAX_SORTEIOS_SEGUIDOS] sorteios seguidos. */
const val PAUSA_APOS_SORTEIOS_MS = 60_000L

/**
 * Consulta o painel repetidamente até a ativação ser entregue.
 *
 *  - [RespostaAtivacao.Limite] → a TV aguarda 4× o intervalo
 *    (~16s com o padrão) em vez do intervalo normal.
 *  - [RespostaAtivacao.SemAtivacao] e [RespostaAtivacao.SemConexao] →
 *    aguarda o intervalo normal e consulta de novo.
 *
 * @return a [RespostaAtivacao.Entregue] assim que o administrador aprovar,
 *         ou null, após uma última espera, se o código estiver ocupado.
 * @param espera por padrão é `delay(...)`.
 */
suspend fun FonteAtivacao.esperarAtivacao(
    codigoTv: String,
    chave: String,
    intervaloMs: Long = INTERVALO_ATIVACAO_MS,
    espera: suspend (Long) -> Unit = { delay(it) },
): RespostaAtivacao.Entregue? {
    // There is no attempt cap: only Entregue or CodigoOcupado leave this loop, so SemAtivacao,
    // SemConexao and Limite keep polling until cancellation.
    while (true) {
        when (val r = consultar(codigoTv, chave)) {
            is RespostaAtivacao.Entregue -> return r
            // An occupied code is never retried; the caller gets null only after one normal wait
            // has run.
            RespostaAtivacao.CodigoOcupado -> {
                espera(intervaloMs)
                return null
            }
            // Limite atingido: espera mais antes de consultar de novo.
            RespostaAtivacao.Limite -> espera(intervaloMs * 4)
            RespostaAtivacao.SemAtivacao,
            RespostaAtivacao.SemConexao -> espera(intervaloMs)
        }
    }
}
