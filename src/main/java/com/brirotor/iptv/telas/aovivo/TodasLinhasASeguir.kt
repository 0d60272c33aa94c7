/*
 * Draws every upcoming program through LinhaASeguir with a shared clock, time zone and font sizes.
 * Unlike the capped variant, it never passes true for the last-row flag.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

import com.brirotor.iptv.telas.comum.Programa

import java.util.TimeZone

/** Desenha todos os próximos programas, sem marcar nenhum como último. */
internal class TodasLinhasASeguir(
    private val proximos: List<Programa>,
    private val agora: Long,
    private val fuso: TimeZone,
    private val fonte: TextUnit,
    private val fonteSelo: TextUnit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only index 0 is marked as first, and no row is marked as last. An empty list draws
        // nothing.
        proximos.forEachIndexed { i, prox ->
            LinhaASeguir(prox, agora, fuso, i == 0, false, fonte, fonteSelo)
        }
    }
}
