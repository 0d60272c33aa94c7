/*
 * Chip click handler for a section's category row: it only writes the Compose states it was given,
 * so the screen recomposes with either the PIN dialog open or the new category loaded.
 */
package com.brirotor.iptv

import androidx.compose.runtime.MutableState

internal class EscolherCategoriaSecao(
    private val bloq: Boolean,
    private val cat: Cat,
    private val pinTarget: MutableState<String>,
    private val catSel: MutableState<String>,
    private val busca: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blocked category only records its id as the PIN target and leaves selection unchanged.
        if (bloq) pinTarget.value = cat.id
        else {
            catSel.value = cat.id
            // Clears the search text so the new category starts unfiltered.
            busca.value = ""
        }
    }
}
