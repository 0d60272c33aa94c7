/*
 * Builds the app's updater: each call logs the APK channel and returns a new APK-based updater.
 */
package com.brirotor.iptv.distribuicao

import android.content.Context
import android.util.Log
import com.brirotor.iptv.atualizacao.Atualizador
import com.brirotor.iptv.atualizacao.AtualizadorApk

object FabricaAtualizador {
    fun criar(ctx: Context): Atualizador {
        Log.i("ConectaCanal", "canal=APK atualizador=apk")
        // The application context keeps the updater from holding onto a short-lived Activity
        // context.
        return AtualizadorApk(ctx.applicationContext)
    }
}
