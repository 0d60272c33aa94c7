package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/** Resultado de uma busca: canais, VODs e quantos faltam. */
data class FatiaBusca(
    val canais: List<Item>,
    val vods: List<Item>,
    val faltam: Int
)
