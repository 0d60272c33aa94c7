package com.brirotor.iptv.dados

/**
 * Conversão de datas da Xtream para segundos. As APIs variam por provedor:
 * - epoch em segundos (o formato comum e correto);
 * - epoch em milissegundos.
 *
 * Converte provedor de milissegundos para segundos em vez de tratar silenciosamente o valor
 * como se fosse segundos.
 */
object DatasXtream {

    /** Acima de 100 bilhões: em segundos isso é o ano ~5138, inalcançável; em milissegundos é uma
     *  data normal a partir de 1973. */
    private const val MILISSEGUNDOS = 100_000_000_000L

    /** Epoch em segundos, detectando e corrigindo a convenção em milissegundos. */
    fun segundos(bruto: String?): Long? {
        // Blank, non-numeric, zero or negative input returns null.
        val valor = bruto?.trim()?.toLongOrNull()?.takeIf { it > 0L } ?: return null
        // A value above the limit is treated as milliseconds and divided by 1000, for example
        // 1700000000000 becomes 1700000000.
        return if (valor > MILISSEGUNDOS) valor / 1000 else valor
    }
}
