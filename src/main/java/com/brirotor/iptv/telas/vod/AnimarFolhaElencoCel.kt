/*
 * Opens or closes the phone cast sheet with two concurrent animations in the caller's scope, one
 * for the slide and one for alpha, both driven by the single aberto flag. Closing while the sheet
 * is still opening targets the same Animatables again. animateTo cancels the earlier run, so the
 * sheet reverses from its current position.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Animações de entrada/saída da folha de elenco celular: a folha sobe e
 * aparece quando aberta, desce e some quando fechada.
 */
internal class AnimarFolhaElencoCel(
    private val sobe: Animatable<Float, AnimationVector1D>,
    private val aberto: Boolean,
    private val alfa: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The two launches run concurrently and invoke returns without waiting. The targets are
     * opposite: sobe 0f means resting in place and 1f means lowered, while alfa 1f means visible.
     */
    override suspend fun invoke(escopo: CoroutineScope) {
        escopo.launch {
            // aberto true brings sobe back to 0f over 500 ms with the SUAVE easing, and false
            // sends it to 1f.
            sobe.animateTo(if (aberto) 0f else 1f, tween(500, easing = SUAVE))
        }
        escopo.launch {
            // At 350 ms against the 500 ms slide, the sheet reaches full or zero opacity before
            // its movement ends.
            alfa.animateTo(if (aberto) 1f else 0f, tween(350, easing = FastOutSlowInEasing))
        }
    }
}
