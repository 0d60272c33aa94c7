package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile

/** Busca os itens de uma categoria pelo [id] por [Lista.daCategoria]. */
internal suspend fun carregarItensPorId(xtream: Profile, kind: Kind, id: String): List<Item> =
    Lista.daCategoria(xtream, kind, id)
