package com.brirotor.iptv.painel

enum class RetornoEvento {
    /** 2xx: o evento está resolvido — tirar da fila. */
    OK,

    /** Demais códigos (4xx permanente): retentar não conserta — descartar pra NÃO travar a fila. */
    DESCARTAR,

    /** sem HTTP (timeout/rede), 429, 5xx: transitório — manter e tentar de novo. */
    REPETIR;

    companion object {
        /** Decide o destino pelo código (null = falha transitória, ex.: timeout/IOException). */
        fun de(codigo: Int?): RetornoEvento = when {
            codigo == null -> REPETIR // sem resposta (rede/timeout) — conservar
            codigo in 200..299 -> OK
            // Retrying keeps the event at the head of the queue, so only transient codes may land
            // here.
            codigo == 429 || codigo >= 500 -> REPETIR // transitório / servidor indisponível
            else -> DESCARTAR // 4xx permanente
        }
    }
}
