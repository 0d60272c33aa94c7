package com.brirotor.iptv.desempenho

/**
 * Troca o tamanho pedido na URL do TMDB por um menor antes de baixar, e
 * encolhe lados em pixels.
 */
object TamanhoImagem {
    /**
     * w500 vira w342; w1280 e original viram w780. Outro tamanho, ou URL que
     * não é do TMDB, volta como veio.
     */
    fun reduzirTmdb(url: String): String {
        // The whole URL must match; query strings or other hosts return unchanged.
        val m = PADRAO.matchEntire(url) ?: return url
        val (base, tamanho, resto) = m.destructured
        // For example, .../t/p/w500/x.jpg becomes .../t/p/w342/x.jpg; w185 stays as is.
        val menor = when (tamanho) {
            "w500" -> "w342"
            "w1280", "original" -> "w780"
            else -> return url
        }
        // Base and remainder are kept exactly; only the size segment changes.
        return base + menor + resto
    }

    /** Encolhe um lado em pixels pela fração, sem chegar a zero. */
    fun reduzirLado(px: Int, fator: Float): Int =
        if (px <= 0) px else maxOf(1, (px * fator).toInt())

    // Grupos: (1) base do tmdb, (2) tamanho, (3) o resto do caminho.
    private val PADRAO = Regex("^(https?://image\\.tmdb\\.org/t/p/)(w\\d+|original)(/.+)$")
}
