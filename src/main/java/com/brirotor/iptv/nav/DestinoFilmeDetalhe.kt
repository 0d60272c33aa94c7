/*
 * Draws the movie detail destination. It takes the item out of the current Tela and hands it to
 * TelaFilmeDetalhe. That screen's play and actor callbacks are wrapped so they become navigation
 * calls through ir, while the back action is passed through unchanged.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.TelaFilmeDetalhe

/**
 * Content for the movie detail destination; t must be a Tela.FilmeDetalhe.
 */
internal class DestinoFilmeDetalhe(
    private val familia: Familia,
    private val xtream: Profile,
    private val t: Tela,
    private val ir: (Tela) -> Unit,
    private val voltar: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Throws ClassCastException if t is any other Tela variant.
        val item = (t as Tela.FilmeDetalhe).item
        // Keyed only on ir, so the same lambda survives recompositions and TelaFilmeDetalhe sees a
        // stable callback.
        val onPlayer: (Item, Boolean) -> Unit =
            remember(ir) {
                { it, retomar -> ir(Tela.Player(it, retomar = retomar)) }
            }
        // An actor tap goes to Tela.Ator with whatever string the screen passes.
        val onAtor: (String) -> Unit = remember(ir) { { ir(Tela.Ator(it)) } }
        // The item comes from t, and every callback the screen gets either comes from ir or is
        // voltar itself.
        TelaFilmeDetalhe(
            familia = familia,
            xtream = xtream,
            item = item,
            onPlayer = onPlayer,
            onAtor = onAtor,
            voltar = voltar
        )
    }
}
