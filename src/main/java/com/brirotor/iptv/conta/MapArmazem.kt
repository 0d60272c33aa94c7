/*
 * Keeps Armazem entries in an in-memory HashMap, lost with the instance.
 */
package com.brirotor.iptv.conta

/** Armazenamento em memória. */
class MapArmazem : Armazem {
    private val map = HashMap<String, String>()
    override fun ler(chave: String): String? = map[chave]
    override fun gravar(chave: String, valor: String?) {
        // Null removes the key.
        if (valor == null) map.remove(chave) else map[chave] = valor
    }
}
