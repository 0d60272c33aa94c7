package com.brirotor.iptv.tema

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Espera o primeiro toque no campo, já consumido ou não, na fase Initial,
 * e avisa o estado de que o texto foi tocado.
 */
internal fun DetectarToqueCampo(
    estado: EstadoCampo,
): suspend AwaitPointerEventScope.() -> Unit = {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    estado.tocouTexto()
}
