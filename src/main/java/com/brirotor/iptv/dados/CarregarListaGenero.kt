package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.GenerosStreaming
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Carrega os itens de [cat] como uma lista de gênero, segurando uma vaga
 * em [vez] enquanto a busca roda.
 */
internal suspend fun carregarListaGenero(
    vez: Semaphore,
    k: Kind,
    cat: Cat,
    xtream: Profile,
    falhou: Ref.BooleanRef,
): GenerosStreaming.ListaGenero =
    vez.withPermit {
        // The permit is held for the whole fetch, so the number of category searches running at
        // once never exceeds the permits in vez.
        GenerosStreaming.ListaGenero(k, cat.name,
            CatalogoStreaming.generosForaPegar(falhou, emptyList()) {
                // Errors go through generosForaPegar with an empty list as the fallback, and
                // falhou is what records that a fetch failed.
                carregarItensDaCategoria(xtream, k, cat)
            })
    }
