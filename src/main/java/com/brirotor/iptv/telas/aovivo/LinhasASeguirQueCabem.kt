/*
 * Draws the first n upcoming programs through LinhaASeguir, and every row gets the same clock,
 * time zone and font sizes. The first and last flags depend only on the row index, so the caller
 * sets how many rows appear and which one ends the block.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

import com.brirotor.iptv.telas.comum.Programa

import java.util.TimeZone

/**
 * Desenha os primeiros [n] programas; o de índice `n - 1` é sinalizado como último.
 */
internal class LinhasASeguirQueCabem(
    private val proximos: List<Programa>,
    private val n: Int,
    private val agora: Long,
    private val fuso: TimeZone,
    private val fonte: TextUnit,
    private val fonteSelo: TextUnit,
) : @Composable () -> Unit {
    /**
     * Every row receives the same agora, so all rows are timed against one instant.
     */
    @Composable
    override fun invoke() {
        // With n = 3 and 5 programs, rows 0 to 2 are drawn and row 2 is marked last. If n is
        // larger than the list, no row is marked last. If n is 0 or less, nothing is drawn.
        proximos.take(n).forEachIndexed { i, prox ->
            LinhaASeguir(
                prox, agora, fuso,
                i == 0, i == n - 1,
                fonte, fonteSelo,
            )
        }
    }
}
