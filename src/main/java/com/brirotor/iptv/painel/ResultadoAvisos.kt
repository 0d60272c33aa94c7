package com.brirotor.iptv.painel

/**
 * Decisão sobre a resposta de `GET /api/v1/avisos`. É o espelho do [RetornoEvento]:
 *  - [Lista] — 2xx com a lista válida: usar os avisos.
 *  - [Repetir] — falha transitória (rede, 5xx, 429) ou 2xx com corpo inválido: tentar de novo
 *    na próxima checagem.
 *  - [Parar] — demais códigos (ex.: 400): erro de contrato — desistir da requisição.
 *
 * Pura (sem Android).
 */
sealed interface ResultadoAvisos {
    data class Lista(val resposta: RespostaAvisos) : ResultadoAvisos
    data object Repetir : ResultadoAvisos
    data object Parar : ResultadoAvisos

    companion object {
        /**
         * A 2xx whose body doesn't parse is retried rather than dropped, so a truncated or
         * malformed reply never ends the request for good.
         */
        fun de(codigo: Int?, corpo: String?, dataCabecalhoMs: Long?): ResultadoAvisos = when {
            codigo == null -> Repetir // sem resposta (rede/timeout/IOException)
            codigo in 200..299 -> {
                val resposta = LeitorAvisos.resposta(corpo.orEmpty(), dataCabecalhoMs)
                if (resposta != null) Lista(resposta) else Repetir
            }
            // Checked after the 2xx branch, so codes 300 to 499 other than 429 fall through to
            // Parar.
            codigo == 429 || codigo >= 500 -> Repetir // transitório / servidor indisponível
            else -> Parar // erro de contrato
        }
    }
}
