package com.brirotor.iptv.tema

/**
 * Um único valor guardado, atrelado a uma chave.
 *
 * Trocar a chave substitui o valor; repetir a chave devolve o valor guardado.
 */
class CacheUnico<T : Any> {
    /**
     * Volatile lets pegar read without the lock and still see the latest pair.
     */
    @Volatile private var atual: Pair<String, T>? = null

    /**
     * Reads without the lock and returns null when the key differs.
     */
    fun pegar(chave: String): T? = atual?.takeIf { it.first == chave }?.second

    fun guardar(chave: String, valor: T) {
        // Key and value change together in one pair, so a reader never gets a value under the
        // wrong key.
        atual = chave to valor
    }

    /** Devolve o valor da [chave] ou cria, guarda e devolve um novo. */
    @Synchronized
    fun pegarOuGuardar(chave: String, cria: () -> T): T = pegar(chave) ?: cria().also { guardar(chave, it) }
}
