package com.brirotor.iptv.desempenho

import com.brirotor.iptv.conta.Armazem

/** Guarda no armazém a escolha do modo leve. */
class PrefsLeve(private val armazem: Armazem) {
    /**
     * Reading goes through EscolhaLeve.de, so missing values get its default.
     */
    var escolha: EscolhaLeve
        get() = EscolhaLeve.de(armazem.ler(CHAVE))
        set(v) = armazem.gravar(CHAVE, v.chave)

    companion object {
        // Persisted key: changing it resets every user's saved choice.
        const val CHAVE = "modo_leve"
    }
}
