/*
 * Shows the screen for one actor named by a Tela.Ator route and turns any item opened there into a
 * detail route passed to ir. Navigation is fully delegated: ir moves to the next Tela and voltar
 * goes back.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.TelaAtor

internal class DestinoAtor(
    private val familia: Familia,
    private val xtream: Profile,
    private val t: Tela,
    private val ir: (Tela) -> Unit,
    private val voltar: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Throws ClassCastException unless t is a Tela.Ator.
        val nome = (t as Tela.Ator).nome
        // Keyed on ir, so a new navigation callback from the caller replaces the cached lambda
        // instead of leaving the old one in use.
        val onItem: (Item) -> Unit =
            remember(ir) {
                {
                    // Only Kind.SERIES opens series detail; every other kind, including unexpected
                    // ones, falls back to movie detail.
                    ir(if (it.kind == Kind.SERIES) Tela.SerieDetalhe(it) else Tela.FilmeDetalhe(it))
                }
            }
        // Only the actor's name is taken from the route, and TelaAtor receives it together with
        // the shared Profile.
        TelaAtor(
            familia = familia,
            xtream = xtream,
            nome = nome,
            aoAbrir = onItem,
            voltar = voltar
        )
    }
}
