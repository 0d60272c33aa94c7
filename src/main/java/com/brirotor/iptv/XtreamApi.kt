package com.brirotor.iptv

/**
 * Consultas do lado Xtream que as telas fazem por id. O progresso de episódio é o que o player
 * salva no [ProgressStore] com o `Item` de `EpisodiosVod.itemDoEpisodio` (id `"ep_" + ep.id`).
 */
object XtreamApi {

    /** Último progresso salvo do episódio [epId], ou null. */
    fun progressoDe(epId: String): Watch? =
        ProgressStore.items.filter { it.item.kind == Kind.SERIES && it.item.id == "ep_$epId" }
            .maxByOrNull { it.updated }
}
