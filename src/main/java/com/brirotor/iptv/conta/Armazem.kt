package com.brirotor.iptv.conta

/**
 * Onde guardamos os dados das contas, por chave e valor.
 */
interface Armazem {
    /**
     * Returns null when the key was never written; callers must treat that as absent, not empty.
     */
    fun ler(chave: String): String?
    fun gravar(chave: String, valor: String?)
}
