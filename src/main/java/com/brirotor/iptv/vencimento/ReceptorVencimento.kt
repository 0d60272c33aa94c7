/*
 * Runs AlarmeVencimento.disparar on an IO coroutine when the expiry broadcast arrives, and re-arms
 * the alarm through AlarmeVencimento.armar after boot or an app update.
 */
package com.brirotor.iptv.vencimento

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReceptorVencimento : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            "com.brirotor.iptv.VENCIMENTO" -> {
                // goAsync keeps the broadcast open after onReceive returns; the finally block
                // ensures finish runs whether disparar succeeds or throws.
                val pendente = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        AlarmeVencimento.disparar(ctx.applicationContext)
                    } catch (e: Exception) {
                        // a failed run is ignored; the broadcast is still finished
                    } finally {
                        pendente.finish()
                    }
                }
            }
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> AlarmeVencimento.armar(ctx)
        }
    }
}
