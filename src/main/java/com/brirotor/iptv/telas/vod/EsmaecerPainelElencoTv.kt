/*
 * Fades the TV cast panel by animating an alpha Animatable owned by the caller to 1f when aberto
 * and to 0f otherwise. It runs in whichever coroutine calls invoke.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Transparência de entrada/saída do painel de elenco TV.
 */
internal class EsmaecerPainelElencoTv(
    private val alfa: Animatable<Float, AnimationVector1D>,
    private val aberto: Boolean,
) : suspend (CoroutineScope) -> Unit {
    /**
     * This suspends in the caller's coroutine until the 350 ms fade ends. Running it beside the
     * 550 ms movement needs separate launches, otherwise the two run one after the other.
     */
    override suspend fun invoke(escopo: CoroutineScope) {
        // A new call with the opposite flag cancels this fade and starts from the current alpha.
        alfa.animateTo(if (aberto) 1f else 0f, tween(350, easing = FastOutSlowInEasing))
    }
}
