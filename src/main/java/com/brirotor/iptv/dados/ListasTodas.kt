package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.ChaveCat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Carrega todas as chaves de categoria em paralelo,
 * limitado a 3 chamadas simultâneas via [Semaphore].
 */
suspend fun CoroutineScope.listasTodas(
    chaves: List<String>,
    xtream: Profile
): List<Triple<Kind, String, List<Item>>> {
    // A fresh semaphore per call, so the limit of 3 applies within one invocation; concurrent
    // calls to listasTodas each get their own 3 permits.
    val vez = Semaphore(3)
    return chaves.mapNotNull { ChaveCat.ler(it) }
        .map { (kind, id) -> async { listasPar(vez, kind, id, xtream) } }
        .awaitAll()
}
