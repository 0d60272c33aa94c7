package com.brirotor.iptv.conta

/**
 * Tamanho do buffer: 3 preferências (Configurações → Tamanho do buffer), PERSISTIDAS via
 * Armazem (chave "player_buffer", padrão NORMAL). A pessoa escolhe a opção que melhor serve a
 * própria internet e o aparelho. Pequeno começa mais rápido; Grande dá folga pra internet instável.
 */
enum class TamanhoBuffer(
    val rotulo: String,
    val detalhe: String,
    val minimoMs: Int,
    val maximoMs: Int,
    val paraTocarMs: Int,
    val aposTravarMs: Int,
) {
    PEQUENO("Pequeno", "Começa mais rápido", 10_000, 30_000, 1_500, 3_000),
    NORMAL("Normal", "Padrão", 15_000, 50_000, 2_500, 5_000),
    GRANDE("Grande", "Para internet instável", 60_000, 120_000, 5_000, 10_000);

    /** Números do buffer aplicados ao PLAYER. No modo leve o mínimo é limitado a LEVE_MINIMO_MS e o
     *  máximo a LEVE_MAXIMO_MS (nunca abaixo do mínimo); os limiares para tocar/após travar não passam
     *  do mínimo. Padrão (não-leve) = os números do preset, inalterados. */
    fun numeros(leve: Boolean): NumerosBuffer {
        if (!leve) return NumerosBuffer(minimoMs, maximoMs, paraTocarMs, aposTravarMs)
        val alvo = minOf(minimoMs, LEVE_MINIMO_MS)
        val meta = maxOf(alvo, minOf(maximoMs, LEVE_MAXIMO_MS))
        return NumerosBuffer(alvo, meta, minOf(paraTocarMs, alvo), minOf(aposTravarMs, alvo))
    }

    companion object {
        const val LEVE_MINIMO_MS = 10_000
        const val LEVE_MAXIMO_MS = 30_000
    }
}
