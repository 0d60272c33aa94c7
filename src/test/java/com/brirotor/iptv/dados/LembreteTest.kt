/*
 * Follows a reminder from marking to notification: Lembretes.alternar stores it for a profile,
 * AlarmeLembrete.reagendarTodos schedules an alarm, and the alarm's intent handed to
 * ReceptorLembrete posts one notification. Delivering the same intent a second time posts nothing.
 */
package com.brirotor.iptv.dados

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsArmazem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Um lembrete marcado é agendado ao abrir o app e avisa uma vez só quando o alarme chega. */
@RunWith(RobolectricTestRunner::class)
class LembreteTest {
    @Test
    fun lembreteAgendadoEEntregueUmaVez() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // Without this runtime permission the receiver's notification could not be posted.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val armazem = PrefsArmazem(ctx)
        // Reminders are stored under a profile id, so a real profile is created first.
        val perfil = Perfis(armazem).criar("Ana", 0)
        val agora = System.currentTimeMillis() / 1000
        // The program starts one hour from now, in Unix seconds.
        val l = Lembrete("c1", "Canal Um", "Jornal", agora + 3600)
        // alternar returns true when it adds the reminder.
        assertTrue(Lembretes(armazem, perfil.id).alternar(l, agora))

        AlarmeLembrete.reagendarTodos(ctx)
        val alarme = shadowOf(ctx.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The alarm must fire from now up to, but not at, the program start, both in milliseconds.
        assertTrue(alarme.triggerAtMs in agora * 1000..<l.inicio * 1000)

        val avisos = ctx.getSystemService(NotificationManager::class.java)!!
        // The intent saved in the alarm's PendingIntent is what the system would deliver to the
        // receiver.
        val intent = shadowOf(alarme.operation).savedIntent
        ReceptorLembrete().onReceive(ctx, intent)
        val aviso = shadowOf(avisos).allNotifications.single()
        assertEquals("Vai começar: Jornal", aviso.extras.getString(Notification.EXTRA_TITLE))
        // O mesmo alarme de novo não avisa outra vez.
        avisos.cancelAll()
        ReceptorLembrete().onReceive(ctx, intent)
        assertEquals(0, shadowOf(avisos).allNotifications.size)
    }
}
