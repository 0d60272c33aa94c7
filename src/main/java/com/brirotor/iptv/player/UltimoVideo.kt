package com.brirotor.iptv.player

/** Resumo técnico do último vídeo tocado. */
object UltimoVideo {
    /**
     * Volatile so a value written on one thread is seen by readers on other threads; null means no
     * video summary yet.
     */
    @Volatile var resumo: String? = null
}
