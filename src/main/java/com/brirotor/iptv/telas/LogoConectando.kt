package com.brirotor.iptv.telas

/** Medidas da logo exibida durante a conexão. */
object LogoConectando {

    const val ALTURA_DEITADO = 64f
    const val ALTURA_EM_PE = 153f
    const val ALTURA_TV = 84f

    /**
     * Paired with ALTURA_DEITADO, a width-to-height ratio of 345.56 / 64 ≈ 5.4.
     */
    const val LARGURA_DEITADO = 345.56f
    const val TAMANHO_TV = 64f
    const val TAMANHO_CELULAR = 34f
}
