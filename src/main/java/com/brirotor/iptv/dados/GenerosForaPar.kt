/*
 * Loads one category's items while holding a permit from the shared semaphore, and returns them
 * tagged with their kind and id.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore

internal suspend fun generosForaPar(
    vez: Semaphore,
    kind: Kind,
    id: String,
    xtream: Profile,
    falhou: Ref.BooleanRef
): Triple<Kind, String, List<Item>> {
    vez.acquire()
    try {
        val itens = CatalogoStreaming.generosForaPegar(falhou, emptyList()) {
            Lista.daCategoria(xtream, kind, id)
        }
        return Triple(kind, id, itens)
    } finally {
        vez.release()
    }
}
