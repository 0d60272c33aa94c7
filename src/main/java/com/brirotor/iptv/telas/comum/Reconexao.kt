package com.brirotor.iptv.telas.comum

/**
 * Controle das novas tentativas de conexão.
 *
 * Por padrão tenta a cada 12 segundos, até 5 vezes. Depois para.
 * O "tentativa" começa em 2.
 *
 * [recomecar] reinicia a contagem.
 */
class Reconexao(val maximo: Int = 5, val intervaloS: Int = 12) {
    /** Número da tentativa atual (começa em 2). */
    var tentativa = 2
        /**
         * Only falhou and recomecar change the count, so callers cannot jump ahead.
         */
        private set

    /** True quando já bateu o limite e o app parou de tentar sozinho. */
    val esgotou: Boolean
        get() = tentativa > maximo

    /** Registra uma falha de tentativa: sobe o contador. */
    fun falhou() { tentativa += 1 }

    /** Volta a contagem para o início. */
    fun recomecar() { tentativa = 2 }

    /**
     * Past the limit, the countdown text is replaced. With the defaults this happens after four
     * failures, when tentativa reaches 6.
     */
    fun texto(segundos: Int): String = when {
        esgotou -> "O app parou de tentar sozinho. Use Tentar agora."
        else -> "Nova tentativa em $segundos s · tentativa $tentativa de $maximo"
    }
}
