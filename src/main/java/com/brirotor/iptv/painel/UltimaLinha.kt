package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.LinhaXtream

/**
 * Memoriza a última linha Xtream lida para repetir quando o ciclo atual não trouxe
 * nenhuma. A memória vale por [VALE_MS].
 */
class UltimaLinha {
    private var linha: LinhaXtream? = null
    private var lidaEm: Long? = null

    /**
     * @param lida linha lida neste ciclo, ou null.
     * @param agoraMs instante atual (parâmetro p/ teste).
     * @return a linha a usar: [lida] (memorizada) ou a memorizada, se <= [VALE_MS].
     */
    fun atualizar(lida: LinhaXtream?, agoraMs: Long): LinhaXtream? = when {
        lida != null -> {
            linha = lida
            lidaEm = agoraMs
            lida
        }
        lidaEm != null && agoraMs - lidaEm!! <= VALE_MS -> linha
        else -> null
    }

    companion object {
        const val VALE_MS = 60L * 60L * 1000L
    }
}
