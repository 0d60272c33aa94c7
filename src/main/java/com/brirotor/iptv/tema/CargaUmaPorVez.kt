package com.brirotor.iptv.tema

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Carga com exclusão mútua: de N chamadores concorrentes numa chave ainda não
 * cacheada, **um** roda a busca; os demais aguardam a trava e pegam do cache já preenchido
 * (double-check).
 */
class CargaUmaPorVez<T : Any>(private val cache: CacheUnico<T>) {
    private val trava = Mutex()

    suspend fun carregar(chave: String, busca: suspend () -> T?): T? {
        // Fast path without the lock; a cached key returns at once, so only misses wait on the
        // single mutex shared by all keys.
        cache.pegar(chave)?.let { return it }
        return trava.withLock {
            cache.pegar(chave)?.let { return it }
            val resultado = busca()
            // A null result is never cached, so a later call for the same key runs the search
            // again.
            if (resultado != null) cache.guardar(chave, resultado)
            resultado
        }
    }
}
