/*
 * When no player is on screen, this waits 2 seconds, notes the profile's items with Sincronia and
 * then runs a sync cycle for the same profile.
 */
package com.brirotor.iptv.nav

import android.content.Context

import androidx.compose.runtime.State

import com.brirotor.iptv.Item
import com.brirotor.iptv.Watch
import com.brirotor.iptv.conta.PerfilLocal

import kotlinx.coroutines.delay

/** Fora do player, espera 2 s, nota os itens do perfil e roda um ciclo de sincronia. */
internal class SincronizarMudancaLocal(
    private val ctx: Context,
    private val perfil: PerfilLocal,
    private val emPlayer: State<Boolean>,
    private val sumiu: State<() -> Unit>,
) : suspend (Pair<List<Item>, List<Watch>>) -> Unit {

    override suspend fun invoke(dados: Pair<List<Item>, List<Watch>>) {
        // The check is made only once, before the wait, so a player opened during the 2 s delay
        // does not stop the cycle.
        if (emPlayer.value) return
        // Cancellation during these 2 s means neither the items are noted nor the cycle runs.
        delay(2000L)
        // The items are noted before ciclo runs; both steps use perfil.id.
        Sincronia.de(ctx).notarItens(perfil.id)
        // Passes sumiu on so ciclo gets the current callback.
        ciclo(ctx, perfil, sumiu)
    }
}
