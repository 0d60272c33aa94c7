package com.brirotor.iptv.player

/** Modo de enquadramento do vídeo; redimensionar é o código de escala passado ao player. */
enum class ModoTela(val rotulo: String, val redimensionar: Int) {
    ORIGINAL("Original", 0),
    ESTICAR("Esticar", 3),
    ZOOM("Zoom", 4);

    /**
     * Cycles in declaration order; after ZOOM the modulo wraps back to ORIGINAL.
     */
    fun proximo(): ModoTela = entries[(ordinal + 1) % entries.size]
}
