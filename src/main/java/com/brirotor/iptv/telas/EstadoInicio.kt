package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.telas.comum.CartaoStreaming

/** Snapshot do estado da tela inicial. */
internal data class EstadoInicio(
    val cartoes: List<CartaoStreaming>?,
    val novos: List<Item>?,
    val series: List<Item>?,
    val destaque: Destaque?,
    val voltas: Int = 0,
    /** -1 quando não há posição definida. */
    val posicao: Int = -1,
)
