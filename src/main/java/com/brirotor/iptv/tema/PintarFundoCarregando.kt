/*
 * Paints the loading background behind the content as a Modifier extension. It reads LocalTv and
 * remembers a drawWithCache block keyed on that value. The block picks a Fundos.carregando
 * gradient description by TV mode and shape, turns it into a radial paint, and draws it behind.
 */
package com.brirotor.iptv.tema

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache

/** Fundo de carregamento: degradê radial escolhido pelo modo TV e pela orientação, pintado atrás do conteúdo. */
internal val PintarFundoCarregando: @Composable Modifier.() -> Modifier = {
    val tv = LocalTv.current
    val desenho = remember<CacheDrawScope.() -> DrawResult>(tv) {
        {
            // Width above height counts as landscape; a square area takes the other branch.
            val grande = size.width > size.height
            // d supplies the center cx and cy, the colour stops and circulo for pinturaRadial. The
            // stops list is turned into an array for that call.
            val d = Fundos.carregando(tv, grande)
            // The paint is built once per cache pass, so it is recomputed only when the size or
            // the remembered TV key changes.
            val pintura = pinturaRadial(size.width, size.height, d.cx, d.cy, d.paradas.toTypedArray(), d.circulo)
            onDrawBehind {
                // A null paint draws nothing, leaving the content over a transparent background.
                if (pintura != null) pintar(pintura)
            }
        }
    }
    drawWithCache(desenho)
}
