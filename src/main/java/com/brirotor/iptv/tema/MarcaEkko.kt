package com.brirotor.iptv.tema

/** Medidas da marca. */
object MarcaEkko {
    /** Proporcao da marca. */
    const val PROPORCAO = 3.203271f

    /** Altura da marca por sp de fonte. */
    const val FATOR_ALTURA = 1.8f

    /** Altura da marca para um tamanho de fonte em sp. */
    fun alturaSp(tamanhoSp: Float): Float = tamanhoSp * FATOR_ALTURA
}
