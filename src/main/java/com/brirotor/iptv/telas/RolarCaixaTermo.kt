/*
 * Flow collector that applies each emitted Int as the scroll position of rolagem, letting a flow
 * of positions drive a scrollable area. emit suspends while each jump is made.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.flow.FlowCollector

/** Rola o conteudo ate cada posicao recebida. */
internal class RolarCaixaTermo(private val rolagem: ScrollState) : FlowCollector<Int> {
    /**
     * Each value jumps the scroll without animation. ScrollState clamps it to 0..maxValue, so
     * out-of-range positions stop at an edge.
     */
    override suspend fun emit(value: Int) {
        rolagem.scrollTo(value)
    }
}
