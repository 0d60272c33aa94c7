package com.brirotor.iptv.dados

/** Relógio padrão do catálogo: hora do sistema em milissegundos. */
internal object RelogioSistema : () -> Long {
    /**
     * Wall-clock time, so it can jump if the system clock is changed.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
