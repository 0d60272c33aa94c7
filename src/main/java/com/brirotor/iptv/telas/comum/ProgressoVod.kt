package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Watch

/**
 * Consultas de progresso de VOD (filme/episódio) sobre a lista de [Watch].
 * Em empate de item, vale o de maior `updated`.
 */
object ProgressoVod {

    /** Última posição de progresso do item VOD (mesmo kind e id), ou null. */
    fun de(progresso: List<Watch>, item: Item): Watch? =
        progresso.filter { it.item.kind == item.kind && it.item.id == item.id }
            .maxByOrNull { it.updated }

    /** Progresso de episódio de série: `item.id == "ep_" + ep.id`. */
    fun doEpisodio(progresso: List<Watch>, ep: Episode): Watch? =
        progresso.filter { it.item.kind == Kind.SERIES && it.item.id == "ep_${ep.id}" }
            .maxByOrNull { it.updated }
}
