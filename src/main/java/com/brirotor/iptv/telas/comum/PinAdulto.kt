package com.brirotor.iptv.telas.comum

/**
 * PIN que libera o conteúdo adulto. Centraliza a semântica de
 * "efetivo": se nada foi gravado, vale o PIN padrão 0000.
 */
object PinAdulto {
    /** PIN que vale na prática (o gravado, ou o padrão se vazio). */
    fun efetivo(gravado: String?): String = if (gravado.isNullOrBlank()) "0000" else gravado

    /**
     * Bloqueado enquanto não foi liberado; o PIN gravado não entra na decisão.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bloqueado(gravado: String?, liberado: Boolean): Boolean = !liberado
}
