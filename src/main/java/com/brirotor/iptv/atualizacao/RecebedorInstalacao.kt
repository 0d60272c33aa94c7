package com.brirotor.iptv.atualizacao

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/** Recebe o resultado da sessão de instalação aberta pelo [AtualizadorApk]. */
class RecebedorInstalacao : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing status counts as failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // O Android pede a confirmação do usuário: abre a tela dele.
            @Suppress("DEPRECATION")
            val confirmar = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
            // The receiver context is not an activity, so the confirmation screen needs a new
            // task.
            ctx.startActivity(confirmar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        (Atualizacoes.atual as? AtualizadorApk)
            ?.resultado(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
    }
}
