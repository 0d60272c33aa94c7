package com.brirotor.iptv.tema

object RodinhaGeometria {
    /** Tamanho do arco, em graus. */
    const val ARCO = 90f
    /** Espessura do traço, em dp. */
    const val TRACO_DP = 4f
    /** Ângulo de partida do arco com a animação zerada. */
    private const val INICIO_PARADO = -135f
    /** Duração da volta em ms. */
    const val DURACAO_MS = 1000

    /** Ângulo de partida do arco em função da rotação. */
    fun inicio(giroGraus: Float): Float {
        // Example: with a rotation of 90 degrees the arc starts at -45 degrees and spans 90
        // degrees.
        return INICIO_PARADO + giroGraus
    }
}
