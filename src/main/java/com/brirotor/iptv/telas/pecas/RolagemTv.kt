@file:OptIn(ExperimentalFoundationApi::class)

package com.brirotor.iptv.telas.pecas

import androidx.compose.animation.core.animate
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ScrollableState

import com.brirotor.iptv.telas.comum.RolagemFileira

/**
 * Rolagem mínima ao receber foco: um alvo inteiro dentro da área visível não mexe a rolagem;
 * um alvo parcialmente fora rola só o necessário para voltar a ficar visível.
 */
internal val RolagemMinima: BringIntoViewSpec = object : BringIntoViewSpec {
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
        when {
            // inteiro dentro: não se mexe
            offset >= 0f && offset + size <= containerSize -> 0f
            // maior que a área: assenta o fim
            size > containerSize -> offset + size - containerSize
            // parcialmente fora: empurra de volta pra dentro
            offset < 0f -> offset
            else -> offset + size - containerSize
        }
}

/**
 * Leva a [rolagem] até [alvo] com uma animação que usa [ScrollableState.scroll] com
 * `PreventUserInput`, para não disputar o scroll com a entrada do usuário.
 */
internal suspend fun rolarSemDisputa(rolagem: ScrollState, alvo: Int) {
    // Converts the absolute target into a relative distance, e.g. value 300 and alvo 120 give
    // -180.
    rolarSemDisputaPor(rolagem, (alvo - rolagem.value).toFloat())
}

private suspend fun rolarSemDisputaPor(rolagem: ScrollableState, delta: Float) {
    // A zero delta skips taking the scroll lock and starting an empty animation.
    if (delta == 0f) return
    rolagem.scroll(MutatePriority.PreventUserInput) {
        // animate reports absolute values from 0 to delta, so only the step since the last frame
        // is scrolled: values 10 then 25 scroll 10 then 15.
        var andado = 0f
        animate(initialValue = 0f, targetValue = delta) { v, _ ->
            scrollBy(v - andado)
            andado = v
        }
    }
}

/**
 * Rolagem ao focar com [inicio] e [fim] pixels de folga entre o item e as bordas da área
 * visível; a distância é calculada por [RolagemFileira.distancia].
 */
internal fun rolagemComFolga(inicio: Float, fim: Float): BringIntoViewSpec =
    object : BringIntoViewSpec {
        override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
            RolagemFileira
                .distancia(offset, size, containerSize, inicio, fim)
    }
