package com.brirotor.iptv.tema

/** Os tipos de boca do rosto do avatar. */
enum class Boca {
    SORRISO,
    RETA,
    RISO,
    RISO_ESCURO,
    OH,
    TRISTE,
    LINGUA,
    ONDA,
    PEQUENA,
}
