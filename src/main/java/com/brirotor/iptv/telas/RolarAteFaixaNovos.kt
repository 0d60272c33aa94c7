/*
 * Suspend block that scrolls a ScrollState to bring a measured strip into view.
 * Inicio.rolagemNovos turns the strip's top, its height and the height of the visible area into a
 * target, and rolarSemDisputa moves rolagem to it. ConteudoStreamingTv launches it with the Top 10
 * measurements, so the strip need not be a new-items one.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.pecas.rolarSemDisputa
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the three sizes only when invoked, so the scroll target uses the latest measured values of
 * the new-items strip rather than those at creation.
 */
internal class RolarAteFaixaNovos(
    private val rolagem: ScrollState,
    private val topoNovos: MutableIntState,
    private val alturaNovos: MutableIntState,
    private val alturaArea: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolling goes through rolarSemDisputa so this request does not compete with another
        // scroll on the same state.
        rolarSemDisputa(
            rolagem,
            Inicio.rolagemNovos(
                topoNovos.intValue,
                alturaNovos.intValue,
                alturaArea.intValue,
            ),
        )
    }
}
