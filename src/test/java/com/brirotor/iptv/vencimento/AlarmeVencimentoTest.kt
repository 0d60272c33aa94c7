/*
 * Runs the expiry alarm under Robolectric with shadowed AlarmManager and NotificationManager.
 * AlarmeVencimento.guardar stores the account info and schedules an alarm. The first test fires
 * the alarm's PendingIntent, then waits for the notification and checks its channel, title, tap
 * intent and actions. It then waits until the alarm is re-armed for a later day. The second test
 * checks that no alarm is set when notifications are off, either in the config or in
 * MemoriaVencimento.
 */
package com.brirotor.iptv.vencimento

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.InfoConta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmeVencimentoTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val alarmes = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val conta = Conta("demo", "ana", "s", "http://127.0.0.1:9")

    /** O alarme cai dentro da janela das 9h de Brasília de algum dia. */
    private fun diaDoAlarme(): Long {
        // peekNextScheduledAlarm gives the earliest pending alarm. If none is armed it is null,
        // and the !! fails the test.
        val quando = alarmes.peekNextScheduledAlarm()!!.triggerAtTime
        val dia = RegrasVencimento.diaBrasilia(quando)
        // The trigger has to fall between the start of that Brasília day's window and JANELA_MS
        // after it.
        assertTrue(quando - RegrasVencimento.inicioDaJanela(dia) in 0 until RegrasVencimento.JANELA_MS)
        return dia
    }

    @Test
    fun alarmeDaManhaMostraANotificacaoEPassaParaOOutroDia() {
        // Granting POST_NOTIFICATIONS lets the receiver post.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val agora = System.currentTimeMillis()
        val hoje = RegrasVencimento.diaBrasilia(agora)
        // The list expires in 2 days and dias = 3, so expiry is inside the notice range. The test
        // accepts an alarm for either today or tomorrow.
        AlarmeVencimento.guardar(app, conta, InfoConta("Active", agora + 2 * 86_400_000L, null, false, null, null, null), ConfigVencimento(dias = 3))
        assertTrue(diaDoAlarme() in hoje..hoje + 1)

        // O alarme toca: o receptor do manifesto mostra a notificação.
        alarmes.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val fim = System.currentTimeMillis() + 20_000
        // Polls for up to 20 s of real time, in case the notification is posted after the looper
        // is idle.
        while (nm.allNotifications.isEmpty() && System.currentTimeMillis() < fim) Thread.sleep(20)
        val n = nm.allNotifications.single()
        assertEquals(AlarmeVencimento.CANAL, n.channelId)
        assertEquals("Sua lista vence em 2 dias", shadowOf(n).contentTitle)
        // Tapping the notification opens an intent with the extra "ekko_abrir" set to "renovar".
        assertEquals("renovar", shadowOf(n.contentIntent).savedIntent.getStringExtra("ekko_abrir"))
        assertEquals(listOf("Renovar agora", "Falar com a revenda"), n.actions.map { it.title.toString() })

        // Hoje já foi notificado: o próximo alarme (rearmado depois da notificação) é de outro dia.
        val memoria = MemoriaVencimento(PrefsArmazem(app))
        val fimRearme = System.currentTimeMillis() + 20_000
        // Waits until the memory records today and the next alarm moves past today. Each wait is
        // capped at 20 s.
        while ((memoria.diaNotificacao(conta) != hoje || diaDoAlarme() <= hoje) && System.currentTimeMillis() < fimRearme) Thread.sleep(20)
        assertEquals(hoje, memoria.diaNotificacao(conta))
        assertTrue(diaDoAlarme() > hoje)
    }

    @Test
    fun semNotificarOuComORecusadoNaoArma() {
        val info = InfoConta("Active", System.currentTimeMillis() + 86_400_000L, null, true, null, null, null)
        // With notificar = false in the config, guardar arms nothing.
        AlarmeVencimento.guardar(app, conta, info, ConfigVencimento(notificar = false))
        assertEquals(null, alarmes.peekNextScheduledAlarm())
        AlarmeVencimento.guardar(app, conta, info, ConfigVencimento())
        // This time the config allows notices, but querNotificacao is turned off in memory before
        // armar runs, so still no alarm is scheduled.
        MemoriaVencimento(PrefsArmazem(app)).querNotificacao = false
        AlarmeVencimento.armar(app)
        assertEquals(null, alarmes.peekNextScheduledAlarm())
    }
}
