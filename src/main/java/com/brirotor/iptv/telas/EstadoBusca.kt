package com.brirotor.iptv.telas

import com.brirotor.iptv.telas.comum.AbaBusca
import com.brirotor.iptv.telas.comum.EscopoBusca
import com.brirotor.iptv.telas.comum.ResultadoBusca

/**
 * Snapshot do estado da busca: [resultado] fica nulo enquanto não há resultado.
 */
internal data class EstadoBusca(
    val termo: String,
    val aba: AbaBusca,
    val abas: List<AbaBusca>,
    val escopo: EscopoBusca,
    val pronto: Boolean,
    val resultado: ResultadoBusca?,
    val recentes: List<String>,
    val limite: Int,
)
