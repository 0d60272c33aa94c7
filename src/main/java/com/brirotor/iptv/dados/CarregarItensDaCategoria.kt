package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile

/** Busca os itens da categoria [cat] por [Lista.daCategoria]. */
internal suspend fun carregarItensDaCategoria(
  xtream: Profile,
  k: Kind,
  cat: Cat,
): List<Item> = Lista.daCategoria(xtream, k, cat.id)
