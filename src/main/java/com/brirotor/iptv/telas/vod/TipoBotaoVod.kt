package com.brirotor.iptv.telas.vod

/** Estilos de botão das telas de VOD. */
enum class TipoBotaoVod {
    /**
     * Button styles are told apart only by these names, so renaming one touches every screen that
     * picks it.
     */
    BRANCO,
    CIANO,
    VIDRO,
    CONTORNO,
}
