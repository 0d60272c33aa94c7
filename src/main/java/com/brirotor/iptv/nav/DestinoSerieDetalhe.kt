/*
 * Draws the series detail destination. It extracts the series from the current Tela and builds
 * three navigation callbacks: play an episode, list a season's episodes and open an actor. It
 * passes them, with the phone tab bar as a slot, to TelaSerieDetalhe. Playing goes to
 * Tela.PlayerSerie with the series plus the season string and Episode the screen reports.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.TelaSerieDetalhe

/**
 * Content for the series detail destination; the phone tab bar always shows the series tab
 * selected here.
 */
internal class DestinoSerieDetalhe(
    private val familia: Familia,
    private val xtream: Profile,
    private val t: Tela,
    private val ir: (Tela) -> Unit,
    private val voltar: () -> Unit,
) : @Composable () -> Unit {
    /**
     * A null season from the screen is passed to Tela.Episodios as it is.
     */
    @Composable
    override fun invoke() {
        // Throws ClassCastException unless t is a Tela.SerieDetalhe.
        val item = (t as Tela.SerieDetalhe).item
        // Keyed on t as well as ir, because the lambda reads the series item from t; with ir alone
        // it would keep the item of an earlier destination.
        val onPlayerSerie: (String, Episode) -> Unit =
            remember(ir, t) {
                { temp, ep ->
                    ir(Tela.PlayerSerie((t as Tela.SerieDetalhe).item, temp, ep))
                }
            }
        // Same keys as onPlayerSerie, for the same reason: the season list opens for the item in
        // the current t.
        val onEpisodios: (String?) -> Unit =
            remember(ir, t) {
                { temp -> ir(Tela.Episodios((t as Tela.SerieDetalhe).item, temp)) }
            }
        // Keyed only on ir because it never reads t; the actor string goes straight into
        // Tela.Ator.
        val onAtor: (String) -> Unit = remember(ir) { { ir(Tela.Ator(it)) } }
        // abas is a slot that takes the Modifier chosen by TelaSerieDetalhe, so the screen decides
        // where the tab bar sits while this destination decides which tab is marked.
        TelaSerieDetalhe(
            familia = familia,
            xtream = xtream,
            serie = item,
            aoEpisodio = onPlayerSerie,
            aoEpisodios = onEpisodios,
            aoAtor = onAtor,
            voltar = voltar,
            // Barra de abas do celular, com a aba de séries marcada
            abas = { m: Modifier ->
                BarraAbasCel(atual = AbaCel.SERIES, ir = ir, modifier = m)
            }
        )
    }
}
