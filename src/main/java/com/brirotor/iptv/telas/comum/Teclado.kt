package com.brirotor.iptv.telas.comum

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Altura atual do teclado virtual do sistema, em pixels. É 0 quando o teclado
 * está fechado. Lê o inset do IME em tempo de composição.
 */
@Composable
fun alturaDoTecladoPx(): Int {
    // Reading the IME inset here subscribes the caller to recomposition whenever the keyboard
    // opens, closes or animates its height.
    val teclado = WindowInsets.ime
    val densidade = LocalDensity.current
    return teclado.getBottom(densidade)
}

/** True quando o teclado virtual está aparecendo. */
@Composable
fun tecladoAberto(): Boolean = alturaDoTecladoPx() > 0

/**
 * Mantém a rolagem do [rolagem] no fim enquanto o teclado estiver aparecendo.
 * Com o teclado fechado o fluxo emite -1 e nada é rolado.
 */
@Composable
fun RolarAoFimComTeclado(rolagem: ScrollState) {
    val teclado = WindowInsets.ime
    val densidade = LocalDensity.current
    // Keyed on the scroll state only, so the collector keeps running across recompositions and
    // restarts only for a different ScrollState.
    LaunchedEffect(rolagem) {
        // Emits -1 while the keyboard is closed, so a closed keyboard never scrolls;
        // distinctUntilChanged then skips repeat values and only a new maxValue triggers another
        // scroll.
        snapshotFlow { if (teclado.getBottom(densidade) > 0) rolagem.maxValue else -1 }
            .distinctUntilChanged()
            .collect { fim ->
                if (fim >= 0) rolagem.scrollTo(fim)
            }
    }
}
