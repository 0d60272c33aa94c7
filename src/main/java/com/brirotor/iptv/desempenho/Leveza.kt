package com.brirotor.iptv.desempenho

/** O pacote de cortes que o modo leve aplica de uma vez, ou um pacote neutro. */
data class Leveza(
    val ligado: Boolean,
    val animacoes: Boolean,
    val desfoque: Boolean,
    val fatorImagem: Float,
    val rgb565: Boolean,
    val esmaecerImagem: Boolean,
    val cacheMemoriaPct: Double,
    val cacheDiscoMb: Long,
    val epgPorVez: Int,
    val epgCanais: Int,
) {
    /**
     * Both packs are shared instances; derive changes with copy() rather than adding new mutable
     * state.
     */
    companion object {
        /** Tudo como de costume, sem cortes. */
        val NORMAL = Leveza(
            ligado = false,
            animacoes = true,
            desfoque = true,
            fatorImagem = 1f,
            rgb565 = false,
            esmaecerImagem = true,
            cacheMemoriaPct = 0.25,
            cacheDiscoMb = 80,
            epgPorVez = 3,
            epgCanais = 200,
        )

        /** O pacote inteiro do modo leve. */
        val LEVE = Leveza(
            ligado = true,
            animacoes = false,
            desfoque = false,
            fatorImagem = 0.75f,
            rgb565 = true,
            esmaecerImagem = false,
            cacheMemoriaPct = 0.15,
            cacheDiscoMb = 40,
            epgPorVez = 1,
            epgCanais = 60,
        )

        /**
         * Always returns one of the two fixed packs, so no values fall between NORMAL and LEVE.
         */
        fun de(ligado: Boolean): Leveza = if (ligado) LEVE else NORMAL
    }
}
