package com.brirotor.iptv.telas.comum

/** Onde o foco inicial pousa. */
enum class FocoInicial {
    /**
     * Where focus lands first when the screen opens.
     */
    CARTAO,
    CAPA,
    BUSCA
}
