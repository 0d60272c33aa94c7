/*
 * Bundles a streaming screen's profile, colours and content into one value; its two gradients
 * start from centro, or are flat fundo when centro is null.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.brirotor.iptv.Profile
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.telas.comum.ConteudoStreaming
import com.brirotor.iptv.telas.comum.ContinuarStreaming
import com.brirotor.iptv.telas.comum.GeneroStreaming

internal data class EstadoStreaming(
    val xtream: Profile,
    val nome: String,
    val cor: Int,
    val simbolo: Int?,
    val fundo: Color,
    val centro: Color?,
    val arte: Color,
    val conteudo: ConteudoStreaming?,
    val destaque: Destaque?,
    val sel: Int,
    val continuar: List<ContinuarStreaming> = emptyList(),
    val generos: List<GeneroStreaming>? = null,
    val categoria: List<Color>? = null,
) {
    /**
     * Stops hold centro to 0.45, then blend to fundo by 1.
     */
    val brilho: List<Pair<Float, Color>>
        get() = listOf(
            0f to (centro ?: fundo),
            0.45f to (centro ?: fundo),
            1f to fundo,
        )
    /**
     * Rebuilt on each read; the fade reaches fundo by 0.55.
     */
    val barra: Brush
        get() = Brush.verticalGradient(
            0f to (centro ?: fundo),
            0.55f to fundo,
            1f to fundo,
        )
}
