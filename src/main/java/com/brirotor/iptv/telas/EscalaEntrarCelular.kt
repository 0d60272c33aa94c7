package com.brirotor.iptv.telas

/**
 * Fator de escala da tela de entrar no celular, a partir do tamanho útil da tela em dp.
 */
internal object EscalaEntrarCelular {

    /** Largura de referência em pé, em dp. */
    const val LARGURA_EM_PE = 390f

    /** Altura de referência deitado, em dp. */
    const val ALTURA_DEITADO = 360f

    /** Limite do fator em pé. */
    private const val MAXIMO_EM_PE = 1.80f

    /** Limite do fator deitado. */
    private const val MAXIMO_DEITADO = 1.60f

    /** Fator a aplicar a partir da largura útil da tela, em dp. 1f = não escala. */
    fun fatorEmPe(larguraDp: Float): Float =
        (larguraDp / LARGURA_EM_PE).coerceIn(1f, MAXIMO_EM_PE)

    /** Fator a aplicar a partir da altura útil (modo deitado), em dp. 1f = não escala. */
    fun fatorDeitado(alturaDp: Float): Float =
        (alturaDp / ALTURA_DEITADO).coerceIn(1f, MAXIMO_DEITADO)
}
