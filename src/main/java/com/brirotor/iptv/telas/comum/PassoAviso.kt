package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Kind

/** Próximo passo de um aviso: mostrar QR, abrir fora, procurar ou fechar. */
sealed interface PassoAviso {
    /**
     * legenda goes with the QR built from url. The url is kept as given.
     */
    data class MostrarQr(val url: String, val legenda: String) : PassoAviso

    data class AbrirFora(val url: String) : PassoAviso

    data class Procurar(val kind: Kind, val texto: String, val porId: Boolean) : PassoAviso

    /**
     * Fechar carries no data, so one shared instance serves every close step.
     */
    data object Fechar : PassoAviso
}
