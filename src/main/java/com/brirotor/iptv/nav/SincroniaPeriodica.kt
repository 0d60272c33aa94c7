/*
 * Repeats a sync cycle for one profile every 10 minutes. It passes the sumiu state through, so
 * ciclo reads the latest callback.
 */
package com.brirotor.iptv.nav

import android.content.Context

import androidx.compose.runtime.State

import com.brirotor.iptv.conta.PerfilLocal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Roda o ciclo de sincronia de novo a cada 10 min, enquanto a corrotina viver. */
internal class SincroniaPeriodica(
    private val ctx: Context,
    private val perfil: PerfilLocal,
    private val sumiu: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The loop only ends when the coroutine is cancelled; delay throws CancellationException, so
     * cancelling during the 10-minute wait stops it cleanly.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // The first cycle runs at once. The 600 000 ms wait comes after each cycle, so starts
            // are 10 minutes plus the cycle's own duration apart.
            ciclo(ctx, perfil, sumiu)
            delay(600_000L)
        }
    }
}
