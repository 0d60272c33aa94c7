package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind

/**
 * As duas formas da "chave do visto":
 *   - episódio → `"SERIES:" + ep.id`;
 *   - item → derivada do [Item.id] (`ep_<id>` de série ⇒ `"SERIES:" + id`,
 *     filme ⇒ `"MOVIE:" + id`).
 */
object ChaveVisto {

    /** A chave de um episódio. */
    fun deEpisodio(ep: Episode): String = "SERIES:" + ep.id

    /** A chave de um item, ou `null` quando não é filme nem episódio de série. */
    fun deItem(item: Item): String? = when {
        // MOVIE uses the raw id with no prefix stripped.
        item.kind == Kind.MOVIE -> "MOVIE:" + item.id
        // Only ids that start with "ep_" are treated as episodes. A SERIES item without that
        // prefix, such as the series itself, gives null.
        item.kind == Kind.SERIES && item.id.startsWith("ep_") ->
            "SERIES:" + item.id.removePrefix("ep_")
        else ->
            null
    }
}
