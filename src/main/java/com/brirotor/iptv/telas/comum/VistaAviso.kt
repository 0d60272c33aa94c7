package com.brirotor.iptv.telas.comum

/** O que o aviso está mostrando agora. */
sealed interface VistaAviso {
    /** Um QR com a sua legenda. */
    data class Qr(val url: String, val legenda: String) : VistaAviso

    /** Procura em andamento. */
    data object Procurando : VistaAviso

    /** Os botões do aviso. */
    data object Botoes : VistaAviso
}
