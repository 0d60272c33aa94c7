package com.brirotor.iptv.nav

/**
 * Guarda valores de cada tela da navegação, pela chave.
 */
class MemoriaTela {
    private val valores = HashMap<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> pegar(
        chave: String,
        inicial: () -> T,
    ): T =
        if (chave in valores) {
            // The cast is unchecked; two callers sharing a key with different types would only
            // fail at the caller's use site.
            valores[chave] as T
        } else {
            // A null result is stored too, so the initializer runs only once per key.
            inicial().also { valores[chave] = it }
        }
}
