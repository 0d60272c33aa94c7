/*
 * Enters a profile the user chose to use anyway. It calls Presenca.entrar with true as its third
 * argument and gives that at most 3 seconds. It then marks the entry and hands the profile to the
 * caller.
 */
package com.brirotor.iptv.nav

import android.content.Context
import com.brirotor.iptv.conta.PerfilLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Conduz a entrada de um perfil sem perguntar.
 */
internal class UsarPerfilMesmoAssim(
    private val p: PerfilLocal,
    private val entrar: (PerfilLocal) -> Unit,
    private val ctx: Context,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Tenta registrar a presença do perfil antes de entrar.
     * Timeout de 3s para não prender o usuário na escolha.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        withTimeoutOrNull(3000) { Presenca.entrar(ctx, p.id, true) }
        // This runs even if the 3s timeout hit and presence was never confirmed, so entry is never
        // blocked by a slow response.
        Presenca.marcarEntrada(p.id)
        // The mark is set before entrar(p), so it is already in place when the chosen profile's
        // screens start.
        entrar(p)
    }
}
