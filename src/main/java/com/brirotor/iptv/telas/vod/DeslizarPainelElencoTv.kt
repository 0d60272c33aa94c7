/*
 * Slides the TV cast panel by animating one Animatable owned by the caller to 0f or 1f. The 550 ms
 * slide lasts longer than the 350 ms fade in EsmaecerPainelElencoTv.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Movimento de entrada/saída do painel de elenco TV.
 */
internal class DeslizarPainelElencoTv(
    private val sobe: Animatable<Float, AnimationVector1D>,
    private val aberto: Boolean,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Unlike the cell variant, this suspends until the animation finishes, because nothing is
     * launched. A sobe value of 0f is the open position and 1f is the closed one.
     */
    override suspend fun invoke(escopo: CoroutineScope) {
        // Because this suspends, a caller that waits on it acts only after the panel has fully
        // moved. Cancelling the caller stops the slide midway.
        sobe.animateTo(if (aberto) 0f else 1f, tween(550, easing = SUAVE))
    }
}
