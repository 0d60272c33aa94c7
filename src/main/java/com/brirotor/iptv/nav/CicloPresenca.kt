/*
 * Keeps one profile's presence alive while the app is open, as a loop that alternates one presence
 * call with one wait. Progress lives in shared atomic references rather than in this object:
 * esperarAntes requests a wait before the first call, entrou records that entry was attempted, and
 * ultima holds when the last keep-alive started. Because those references come from outside, a new
 * cycle built on the same ones skips entrar and goes straight to manter. The wait is delegated to
 * esperar with ultima, the player state and the request channel.
 */
package com.brirotor.iptv.nav

import android.content.Context
import android.os.SystemClock

import androidx.compose.runtime.State

import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.AoEscolher
import com.brirotor.iptv.dados.AoManter
import com.brirotor.iptv.dados.RegraPresenca
import com.brirotor.iptv.dados.TipoAparelho

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * O ciclo de presença enquanto o app está aberto: entra uma vez, depois mantém
 * a presença a cada espera, e sai quando o ciclo termina.
 */
internal class CicloPresenca(
    private val ctx: Context,
    private val esperarAntes: AtomicReference<Boolean?>,
    private val entrou: AtomicReference<Boolean?>,
    private val perfil: PerfilLocal,
    private val ultima: AtomicReference<Long?>,
    private val emPlayer: State<Boolean>,
    private val pedido: Channel<Unit>,
    private val ocupado: State<(TipoAparelho) -> Unit>,
    private val perder: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs until it returns or is cancelled. The finally block always calls Presenca.sair, so a
     * cancelled coroutine also leaves presence.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The account is resolved once before the loop, so entrar, every manter and the final sair
        // in this cycle all use the same value.
        val conta = Sincronia.conta(ctx)
        try {
            while (true) {
                // Consumed once. The flag is cleared before the wait, so only the first pass can
                // wait before doing anything.
                if (esperarAntes.get() == true) {
                    esperarAntes.set(false)
                    esperar(ultima, emPlayer, pedido)
                }
                // The flag is set before the call, so a failing entrar is never retried here.
                // Later passes go to manter instead.
                if (entrou.get() != true) {
                    entrou.set(true)
                    val entrada = Presenca.entrar(ctx, perfil.id, conta = conta)
                    val decisao = RegraPresenca.aoEscolher(entrada)
                    // Only Perguntar stops the cycle. Every other decision falls through to the
                    // normal wait.
                    if (decisao is AoEscolher.Perguntar) {
                        // A pergunta sai como um aviso e o ciclo acaba.
                        ocupado.value(decisao.tipo)
                        return
                    }
                } else {
                    // The time is stamped before the call, so esperar measures from when manter
                    // started, not from when it finished.
                    ultima.set(SystemClock.elapsedRealtime())
                    val presenca = Presenca.manter(ctx, conta, perfil.id)
                    // Losing presence ends the cycle. The finally block still calls sair
                    // afterwards.
                    if (RegraPresenca.aoManter(presenca) == AoManter.Perdeu) {
                        // ocupado and perder are read through State at the moment of use, so the
                        // latest callbacks composition put there handle a busy profile or a lost
                        // presence.
                        perder.value()
                        return
                    }
                }
                // Both branches share this wait, so every pass of the loop pauses once.
                esperar(ultima, emPlayer, pedido)
            }
        } finally {
            Presenca.sair(ctx, conta, perfil.id)
        }
    }
}
