package com.brirotor.iptv.dados

import com.brirotor.iptv.telas.comum.IndiceBusca

/** Um índice de busca para cada tipo. */
data class IndicesBusca(
    val canais: IndiceBusca,
    val filmes: IndiceBusca,
    val series: IndiceBusca,
)
