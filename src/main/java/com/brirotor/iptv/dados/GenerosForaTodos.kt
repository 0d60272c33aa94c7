/*
 * Decodes each category key with ChaveCat.ler and starts one async generosForaPar per decoded key,
 * all sharing one semaphore and one falhou flag.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.ChaveCat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Executa [generosForaPar] para cada chave em paralelo, limitado pelo semáforo [vez].
 */
internal suspend fun CoroutineScope.generosForaTodos(
    chaves: List<String>,
    vez: Semaphore,
    xtream: Profile,
    falhou: Ref.BooleanRef
): List<Triple<Kind, String, List<Item>>> {
    // Keys that ChaveCat.ler reads as null are dropped, and awaitAll returns the triples in the
    // order of the decoded keys.
    return chaves.mapNotNull { ChaveCat.ler(it) }
        .map { (kind, id) ->
            async { generosForaPar(vez, kind, id, xtream, falhou) }
        }
        .awaitAll()
}
