/*
 * Turns a reminder alarm broadcast into a high-priority notification. onReceive rebuilds a
 * Lembrete from the intent extras and asks Lembretes.receberAlarme, given the current clock,
 * whether to still warn. It stops only when that call returns false; an exception there is
 * swallowed and the notice goes ahead. It then checks permission, registers the channel and posts
 * with an id from AlarmeLembrete.idAviso built from profile, channel id and start.
 */
package com.brirotor.iptv.dados

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.brirotor.iptv.MainActivity
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.telas.comum.GradeEpg
import java.util.TimeZone

/** Recebe o alarme de um lembrete: confere com o relógio atual se ainda deve
 *  avisar e só então mostra a notificação. Falhas ao ler os lembretes são
 *  engolidas e o aviso segue. */
class ReceptorLembrete : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // Defaults to 0 when the extra is absent. The same value feeds the Lembrete, the start
        // hour shown in the text and the notification id.
        val inicio = intent.getLongExtra("inicio", 0L)
        try {
            val lembretes = Lembretes(PrefsArmazem(ctx), intent.getStringExtra("perfil") ?: "")
            // The current time is passed in seconds, milliseconds divided by 1000.
            val ainda = lembretes.receberAlarme(
                Lembrete(
                    intent.getStringExtra("canal_id") ?: "",
                    intent.getStringExtra("canal") ?: "",
                    intent.getStringExtra("titulo") ?: "",
                    inicio,
                ),
                System.currentTimeMillis() / 1000,
            )
            // receberAlarme recusou: sem aviso.
            if (!ainda) return
        } catch (_: Exception) {
            // A notificação não é crítica: segue e mostra mesmo assim.
        }
        // On Android 13 and later, without POST_NOTIFICATIONS the receiver returns silently, even
        // after receberAlarme accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) return

        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a channel must exist before notifying; the builder below uses
            // the same "lembretes" id.
            nm.createNotificationChannel(NotificationChannel("lembretes", "Lembretes de programas", NotificationManager.IMPORTANCE_HIGH))
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        val abrir = PendingIntent.getActivity(ctx, 0,
            Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_IMMUTABLE)
        val aviso = NotificationCompat.Builder(ctx, "lembretes")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Vai começar: ${intent.getStringExtra("titulo") ?: ""}")
            .setContentText("Começa às ${GradeEpg.hora(inicio, TimeZone.getDefault())} no ${intent.getStringExtra("canal") ?: ""}")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setOnlyAlertOnce(true)
            .setContentIntent(abrir)
            .setAutoCancel(true)
            .build()
        // Reusing the same id for the same profile, channel and start replaces an earlier notice
        // instead of adding another.
        nm.notify(
            AlarmeLembrete.idAviso(intent.getStringExtra("perfil") ?: "", intent.getStringExtra("canal_id") ?: "", inicio),
            aviso,
        )
    }
}
