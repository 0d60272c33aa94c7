/*
 * Loads one category's items while holding a semaphore permit, and turns any ordinary failure into
 * an empty list.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore

internal suspend fun listasPar(
    vez: Semaphore,
    kind: Kind,
    id: String,
    xtream: Profile
): Triple<Kind, String, List<Item>> {
    vez.acquire()
    try {
        val itens = try {
            Lista.daCategoria(xtream, kind, id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        return Triple(kind, id, itens)
    } finally {
        vez.release()
    }
}
