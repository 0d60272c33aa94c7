package com.brirotor.iptv.rede

import com.brirotor.iptv.conta.Armazem

/** A preferência de usar o DNS protegido. */
class PrefsDns(private val armazem: Armazem) {

    /** Ligado por padrão: só fica desligado quando gravado assim. */
    var ligado: Boolean
        get() = armazem.ler(CHAVE) != DESLIGADO
        set(v) = armazem.gravar(CHAVE, if (v) LIGADO else DESLIGADO)

    companion object {
        // Changing the key or the stored words makes existing installs fall back to on.
        const val CHAVE = "dns_seguro"
        private const val LIGADO = "ligado"
        private const val DESLIGADO = "desligado"
    }
}
