package com.brirotor.iptv.desempenho

import com.brirotor.iptv.conta.Armazem

/** Guarda no armazém a escolha do modo de imagem compatível. */
class PrefsImagem(private val armazem: Armazem) {
    /**
     * An empty or unknown stored value is resolved by EscolhaImagem.de, not here.
     */
    var escolha: EscolhaImagem
        get() = EscolhaImagem.de(armazem.ler(CHAVE))
        set(v) = armazem.gravar(CHAVE, v.chave)

    companion object {
        // This key is persisted, so renaming it discards choices users already saved.
        const val CHAVE = "imagem_compativel"
    }
}
