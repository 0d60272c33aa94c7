package com.brirotor.iptv.dados

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile

/** Busca as categorias do tipo [k] por [Lista.categorias]. */
internal suspend fun carregarCategorias(
  xtream: Profile,
  k: Kind,
): List<Cat> = Lista.categorias(xtream, k)
