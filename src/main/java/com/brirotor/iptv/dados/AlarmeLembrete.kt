package com.brirotor.iptv.dados

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsArmazem
import kotlin.math.max

/**
 * Agenda e cancela o alarme que avisa sobre um lembrete no horário da
 * programação. Cada lembrete tem um requestCode próprio (derivado do perfil,
 * canal e horário de início).
 *
 * Usa alarme exato quando o sistema permite; senão (ou se ele for recusado)
 * cai para um alarme com janela antes do início do programa.
 */
object AlarmeLembrete {

    const val CANAL = "lembretes"
    private const val ANTES_MS = 2 * 60 * 1000L
    private const val JANELA_MS = 10 * 60 * 1000L

    fun agendar(ctx: Context, l: Lembrete, perfilId: String) {
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        val agora = System.currentTimeMillis()
        val intent = intencao(ctx, l, perfilId)
        // l.inicio is in seconds, so it is multiplied by 1000; the alarm fires 2 minutes before
        // the start, but never earlier than 5 seconds from now.
        val quando = max(l.inicio * 1000 - ANTES_MS, agora + 5_000)
        val janelaIni = max(l.inicio * 1000 - JANELA_MS, agora + 5_000)
        // The window ends at the exact-alarm time and always lasts at least 60 seconds; for a
        // program 30 minutes ahead it runs from 10 to 2 minutes before the start.
        val janelaFim = max(quando, janelaIni + 60_000)
        // Before Android 12 exact alarms need no permission; from then on canScheduleExactAlarms
        // decides.
        val exatoLiberado = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
        if (exatoLiberado) {
            try {
                // The exact alarm may still be refused with SecurityException, and then it falls
                // back to the window below.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, quando, intent)
                return
            } catch (e: SecurityException) {
                // Volta para o alarme inexato abaixo
            }
        } else {
            try {
                am.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    janelaIni,
                    janelaFim - janelaIni,
                    intent
                )
                return
            } catch (e: SecurityException) {
                // Tenta de novo abaixo
            }
        }
        // This is reached only after a SecurityException; a second failure here is not caught and
        // reaches the caller.
        am.setWindow(
            AlarmManager.RTC_WAKEUP,
            janelaIni,
            janelaFim - janelaIni,
            intent
        )
    }

    fun cancelar(ctx: Context, l: Lembrete, perfilId: String) {
        // The PendingIntent is rebuilt with the same requestCode and component so the system finds
        // the alarm; the notification already shown is removed too.
        ctx.getSystemService(AlarmManager::class.java)?.cancel(intencao(ctx, l, perfilId))
        NotificationManagerCompat.from(ctx).cancel(idAviso(perfilId, l.canalId, l.inicio))
    }

    /** Reagenda os lembretes pendentes de todos os perfis. */
    fun reagendarTodos(ctx: Context) {
        try {
            val armazem = PrefsArmazem(ctx)
            val agora = System.currentTimeMillis() / 1000
            Perfis(armazem).listar().forEach { perfil ->
                Lembretes(armazem, perfil.id).paraReagendar(agora).forEach { agendar(ctx, it, perfil.id) }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The same key gives both the requestCode and the notification id; a hash collision between
     * two reminders makes one replace the other.
     */
    internal fun idAviso(perfilId: String, canalId: String, inicio: Long): Int =
        "$perfilId|$canalId|$inicio".hashCode()

    private fun intencao(ctx: Context, l: Lembrete, perfilId: String): PendingIntent {
        val id = idAviso(perfilId, l.canalId, l.inicio)
        val intent = Intent(ctx, ReceptorLembrete::class.java)
            .putExtra("titulo", l.titulo)
            .putExtra("canal", l.canalNome)
            .putExtra("canal_id", l.canalId)
            .putExtra("inicio", l.inicio)
            .putExtra("perfil", perfilId)
        return PendingIntent.getBroadcast(
            ctx, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
