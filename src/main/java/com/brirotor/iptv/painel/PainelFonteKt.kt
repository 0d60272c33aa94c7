@file:JvmName("PainelFonteKt")

package com.brirotor.iptv.painel

import kotlinx.coroutines.delay

/**
 * Resolve a config do slug INSISTINDO até a consulta responder ([RespostaConfig]).
 *
 *  • [RespostaConfig.Ok] → devolve a config.
 *  • [RespostaConfig.NaoEncontrado] → o painel respondeu que a revenda não existe → devolve null.
 *  • [RespostaConfig.SemConexao] → espera [esperaMs] e consulta de novo, sem desistir.
 */
suspend fun PainelFonte.configInsistindo(slug: String, esperaMs: Long = 10_000): ConfigRevenda? {
    while (true) {
        when (val r = consultar(slug)) {
            is RespostaConfig.Ok -> return r.cfg
            // Only a definite not-found answer ends the loop with null.
            RespostaConfig.NaoEncontrado -> return null // painel respondeu: revenda não existe
            // No retry cap: this suspends indefinitely while offline, so callers must tolerate
            // waiting or cancel the coroutine.
            RespostaConfig.SemConexao -> delay(esperaMs) // sem conexão → espera e consulta de novo
        }
    }
}
