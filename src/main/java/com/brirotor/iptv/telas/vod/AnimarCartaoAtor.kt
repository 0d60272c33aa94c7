/*
 * Drives the actor card's entry or exit by animating two Animatable values owned by the caller
 * inside a scope the caller gives. Each value is driven with animateTo, so a new call with another
 * alvo cancels the run in progress on that value. It then restarts from wherever the value
 * stopped, for example reversing halfway through an entry.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Animações de entrada/saída do cartão de ator: movimento e alfa seguem
 * em paralelo até o mesmo alvo.
 */
internal class AnimarCartaoAtor(
    private val mov: Animatable<Float, AnimationVector1D>,
    private val alvo: Float,
    private val alfa: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Both animations are launched as children of escopo, so invoke returns at once without
     * waiting for them. The same alvo drives movement and alpha, so alpha ends fully visible only
     * when alvo is 1f.
     */
    override suspend fun invoke(escopo: CoroutineScope) {
        // Movement runs 500 ms and alpha 400 ms, so the card is already fully faded in or out
        // about 100 ms before it stops moving.
        escopo.launch { mov.animateTo(alvo, tween(500, easing = SUAVE)) }
        // Cancelling escopo cancels both children, and each value stays where it stopped.
        escopo.launch { alfa.animateTo(alvo, tween(400, easing = FastOutSlowInEasing)) }
    }
}
