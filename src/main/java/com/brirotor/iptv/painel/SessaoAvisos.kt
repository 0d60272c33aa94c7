package com.brirotor.iptv.painel

/**
 * Um único estado de avisos no processo. Troca quando a chave muda e não
 * reusa o estado da chave anterior.
 */
internal object SessaoAvisos {
    private var chave: String? = null
    private var estado: EstadoAvisos? = null

    fun de(chave: String, criar: () -> EstadoAvisos): EstadoAvisos {
        val atual = estado
        // The stored state is reused only for the same key; a new key always builds a fresh state
        // and drops the old one.
        if (atual != null && this.chave == chave) return atual
        return criar().also { this.chave = chave; estado = it }
    }
}
