package com.brirotor.iptv.atualizacao

/**
 * O que fazer depois que a instalação TERMINOU.
 */
enum class DepoisDaInstalacao {
    /** Nada; o app segue onde parou. */
    NADA,
    /** Encerrar o app. */
    ENCERRAR,
    /** Reabrir o app e DEPOIS encerrar. */
    REABRIR_E_ENCERRAR,
}
