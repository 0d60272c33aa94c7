package com.brirotor.iptv.conexao

/**
 * Identificadores de agente usados nas requisições de rede do app.
 */
object AgenteHttp {
    /** Agente das chamadas à API Xtream. */
    const val XTREAM = "BriroTor/1.0"
}
