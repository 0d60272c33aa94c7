package com.brirotor.iptv.conexao

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observa a situação da rede: emite true quando há uma rede ativa e false quando
 * não há, sem repetir o mesmo valor seguido.
 */
fun redeDisponivel(ctx: Context): Flow<Boolean> = callbackFlow {
    val cm = (ctx.applicationContext ?: ctx).getSystemService(ConnectivityManager::class.java) ?: run {
        // Emits true so collectors do not stay blocked or report being offline.
        trySend(true) // sem ConnectivityManager não dá para saber; supõe que há rede
        awaitClose {}
        return@callbackFlow
    }
    val aviso = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) { trySend(true) }
        override fun onLost(network: Network) {
            // onLost can be about one network while another stays active, so this checks again
            // instead of sending false.
            trySend(cm.activeNetwork != null) // outra rede ainda sobrou?
        }
    }
    // Gives an initial value before any callback arrives.
    trySend(cm.activeNetwork != null)
    // If registration fails, the flow keeps only the initial value.
    val registrou = runCatching { cm.registerDefaultNetworkCallback(aviso) }.isSuccess
    awaitClose { if (registrou) runCatching { cm.unregisterNetworkCallback(aviso) } }
}.distinctUntilChanged()
