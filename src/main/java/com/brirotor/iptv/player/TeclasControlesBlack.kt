/*
 * Turns remote key-downs into actions on NucleoPlayer and into flags held in Compose state handed
 * in by the caller. Media keys always act. Arrow and confirm keys act only while the full bar is
 * hidden and ativo is true. Anything else returns false so normal focus handling sees it. Because
 * the state objects are shared, every change made here shows at once in whichever composable reads
 * toqueDelegate, visivelDelegate or barraRapidaDelegate.
 */
package com.brirotor.iptv.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler for the player controls; returns true when the event is consumed.
 */
internal class TeclasControlesBlack(
    private val nucleo: NucleoPlayer,
    private val ativo: Boolean,
    private val toqueDelegate: MutableIntState,
    private val visivelDelegate: MutableState<Boolean>,
    private val barraRapidaDelegate: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        // Only KeyDown counts, so each press acts once and KeyUp passes through.
        if (ev.type != KeyEventType.KeyDown) return false
        // Every key-down bumps this counter, including keys that are not handled.
        toqueDelegate.intValue = toqueDelegate.intValue + 1
        // Branch order matters: media keys are tested first, so they work with the bar open; the
        // arrow branch is reached only when the bar is hidden.
        val tratada = when {
            // Media keys act even when ativo is false.
            ev.key == Key.MediaPlayPause -> {
                // Play, pause and play/pause also open the full bar, so the new state is on
                // screen.
                nucleo.alternar(); visivelDelegate.value = true; true
            }
            ev.key == Key.MediaPlay -> {
                nucleo.tocar(); visivelDelegate.value = true; true
            }
            ev.key == Key.MediaPause -> {
                nucleo.pausar(); visivelDelegate.value = true; true
            }
            // Avançar/voltar 10 segundos; com a barra fechada mostra a barra rápida.
            ev.key == Key.MediaFastForward -> {
                // Seeks forward 10 000 ms; the quick bar only appears while the full bar is
                // hidden.
                nucleo.saltar(10_000L); if (!visivelDelegate.value) barraRapidaDelegate.value = true; true
            }
            ev.key == Key.MediaRewind -> {
                nucleo.saltar(-10_000L); if (!visivelDelegate.value) barraRapidaDelegate.value = true; true
            }
            // Barra fechada: setas laterais saltam, as demais teclas abrem a barra.
            !visivelDelegate.value && ativo -> {
                when {
                    ev.key == Key.DirectionLeft -> {
                        nucleo.saltar(-10_000L); barraRapidaDelegate.value = true; true
                    }

                    // This branch already requires the bar hidden, so the quick bar is set without
                    // the check the media-key branches make.
                    ev.key == Key.DirectionRight -> {
                        nucleo.saltar(10_000L); barraRapidaDelegate.value = true; true
                    }

                    // Center, Enter and NumPadEnter open the bar without seeking or changing
                    // playback.
                    ev.key == Key.DirectionUp || ev.key == Key.DirectionDown || ev.key == Key.DirectionCenter || ev.key == Key.Enter || ev.key == Key.NumPadEnter -> {
                        // Opening the bar makes visivelDelegate true, so later arrows fall to the
                        // final else and return false.
                        visivelDelegate.value = true; true
                    }

                    else -> false
                }
            }
            else -> false
        }
        // False means the event goes on to the focused element.
        return tratada
    }
}
