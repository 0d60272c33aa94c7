/*
 * Keeps the shown profile synced while this composable is on screen. Effects keyed on perfil.id
 * mark the profile in the stores, run a periodic sync while the lifecycle is STARTED, and sync
 * when favorites or progress change. A separate effect keyed on tela runs a cycle right away on
 * leaving the player or returning to Inicio. ciclo merges results into the shared
 * Sincronia.juntados, then either calls aoPerfilSumir or bumps Sincronia.mudancas.
 */
package com.brirotor.iptv.nav

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.brirotor.iptv.FavStore
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.Ciclo
import com.brirotor.iptv.dados.ContaSync
import com.brirotor.iptv.dados.Sincronizador

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

@Composable
fun SyncNoApp(perfil: PerfilLocal, tela: Tela, aoPerfilSumir: () -> Unit) {
    val ctx = LocalContext.current
    val dono = LocalLifecycleOwner.current
    val noPlayer = tela is Tela.Player || tela is Tela.PlayerSerie
    // Updated states let effects keyed only on perfil.id read the current screen and callback
    // without restarting.
    val emPlayerEstado = rememberUpdatedState(noPlayer)
    val sumiuEstado = rememberUpdatedState(aoPerfilSumir)
    // Plain array holds the previous screen across recompositions without causing recomposition;
    // it starts at the first tela, so no cycle runs on entry.
    val anterior = remember { arrayOf(tela) }

    LaunchedEffect(perfil.id) { Sincronia.lojas(ctx).setPerfilNaTela(perfil.id) }

    // Enquanto o app estiver em primeiro plano (STARTED).
    LaunchedEffect(perfil.id) {
        dono.lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            SincroniaPeriodica(ctx, perfil, sumiuEstado)
        )
    }

    // Observa mudanças locais em favoritos e progresso.
    LaunchedEffect(perfil.id) {
        // drop(1) skips the current contents so only later edits sync; collectLatest cancels an
        // unfinished sync when a newer change arrives.
        snapshotFlow { FavStore.items.toList() to ProgressStore.items.toList() }
            .drop(1)
            .collectLatest(SincronizarMudancaLocal(ctx, perfil, emPlayerEstado, sumiuEstado))
    }

    // Ao sair do player ou voltar p/ o início: ciclo imediato
    LaunchedEffect(tela) {
        val de = anterior[0]; anterior[0] = tela
        // Example: Player to Inicio makes both flags true, yet only one cycle runs.
        val saiuDoPlayer = (de is Tela.Player || de is Tela.PlayerSerie) && !noPlayer
        val voltouAoInicio = tela == Tela.Inicio && de != Tela.Inicio
        if (saiuDoPlayer || voltouAoInicio) ciclo(ctx, perfil, sumiuEstado)
    }
}

// Sincroniza o perfil; avisa se ele sumiu ou sinaliza mudança nos perfis.
internal suspend fun ciclo(ctx: Context, perfil: PerfilLocal, sumiuEstado: State<() -> Unit>) {
    // Without an account nothing is synced.
    val conta: ContaSync = Sincronia.conta(ctx) ?: return
    val sincronizador: Sincronizador = Sincronia.de(ctx)
    val r: Ciclo = sincronizador.sincronizar(conta, perfil.id)
    Sincronia.juntados.putAll(r.juntados)
    val existe = Sincronia.lojas(ctx).perfis().any { it.id == perfil.id }
    // A profile gone locally and absent from juntados counts as vanished; otherwise changes only
    // increment the shared counter.
    if (!existe && !Sincronia.juntados.containsKey(perfil.id)) {
        sumiuEstado.value()
    } else if (r.perfisMudaram || !existe) {
        Sincronia.mudancas.intValue += 1
    }
}
