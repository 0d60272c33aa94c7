/*
 * Unpacks a Tela.Episodios route into its series item and season and hands both to TelaEpisodios.
 * It maps an episode pick to Tela.PlayerSerie and an actor tap to Tela.Ator, each sent through ir.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.TelaEpisodios

/**
 * Content for one season's episode list.
 */
internal class DestinoEpisodios(
    private val familia: Familia,
    private val xtream: Profile,
    private val t: Tela,
    private val ir: (Tela) -> Unit,
    private val voltar: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both reads throw ClassCastException unless t is a Tela.Episodios.
        val item = (t as Tela.Episodios).item
        val temporada = (t as Tela.Episodios).temporada
        // Keyed on t because the item is read from t at call time; a stale key would start an
        // episode of the wrong series.
        val onPlayerSerie: (String, Episode) -> Unit =
            remember(ir, t) {
                { temp, ep ->
                    ir(Tela.PlayerSerie((t as Tela.Episodios).item, temp, ep))
                }
            }
        // An actor tap needs only ir, so this lambda is keyed on ir alone and is kept when t
        // changes.
        val onAtor: (String) -> Unit = remember(ir) { { ir(Tela.Ator(it)) } }
        // The player route takes its season from the temp string the screen passes back with the
        // episode, not from the temporada read above.
        TelaEpisodios(
            familia = familia,
            xtream = xtream,
            serie = item,
            temporada = temporada,
            aoEpisodio = onPlayerSerie,
            aoAtor = onAtor,
            voltar = voltar
        )
    }
}
