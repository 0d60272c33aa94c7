package com.brirotor.iptv.atualizacao

import com.brirotor.iptv.painel.VersaoApp

/** A versão nova como a tela a mostra. [tamanho] null = desconhecido. */
data class VersaoNova(
    val codigo: Int,
    val nome: String,
    val tamanho: Long?,
    val mudancas: List<String>,
) {
    /**
     * Copies the panel's fields one to one, so a null size stays "unknown" on screen.
     */
    companion object {
        /** A versão que o painel publicou. */
        fun doPainel(v: VersaoApp) = VersaoNova(v.codigo, v.nome, v.tamanho, v.mudancas)
    }
}
