/*
 * Two fullscreen players, one for a single item and one that walks a series episode by episode.
 * Each opens its stream in the core returned by rememberNucleoPlayer, starting where
 * RegrasPlayer.inicio says based on saved progress. SalvarProgresso keeps that progress updated,
 * and the core's terminou flag drives leaving the screen or moving to the next episode.
 * PlayerBlack draws the controls and reports button taps; those taps change the screen mode, open
 * a side panel, or mirror to a TV. The series player also loads its seasons and per-season episode
 * data, treating any non-cancellation failure as missing data.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.EpTmdb
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.player.BotaoPlayer
import com.brirotor.iptv.player.ModoTela
import com.brirotor.iptv.player.ModoTelaCheia
import com.brirotor.iptv.player.PainelDiagnostico
import com.brirotor.iptv.player.PainelEpisodios
import com.brirotor.iptv.player.PainelFaixas
import com.brirotor.iptv.player.PainelPlayer
import com.brirotor.iptv.player.PlayerBlack
import com.brirotor.iptv.player.RegrasPlayer
import com.brirotor.iptv.player.SalvarProgresso
import com.brirotor.iptv.player.espelharNaTv
import com.brirotor.iptv.player.rememberNucleoPlayer
import com.brirotor.iptv.telas.comum.EpisodiosVod
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.PosEp
import com.brirotor.iptv.telas.comum.ProgressoVod
import com.brirotor.iptv.tema.LocalModoLeve

import java.util.concurrent.CancellationException

/**
 * Player de filme em tela cheia. Sem URL, volta na hora; ao terminar o vídeo, também volta.
 * Tela/áudio/diagnóstico em painel lateral.
 */
@Composable
fun TelaPlayer(familia: Familia, item: Item, retomar: Boolean, voltar: () -> Unit) {
    val url = item.url
    // With no URL nothing is built and the screen leaves at once. The exit runs from an effect, so
    // navigation never happens in the middle of composition.
    if (url.isNullOrBlank()) {
        LaunchedEffect(Unit) { voltar() }
        return
    }
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current

    ModoTelaCheia(familia)

    val n = rememberNucleoPlayer(modoLeve = leve)
    var modo by rememberSaveable { mutableStateOf(ModoTela.ORIGINAL) }
    var painel by remember { mutableStateOf<PainelPlayer?>(null) }

    // Keyed on the URL, so the stream reopens only if the URL changes. When the item has no stored
    // progress, position and duration fall back to 0, and retomar decides whether a saved position
    // is used.
    LaunchedEffect(url) { val w = ProgressoVod.de(ProgressStore.items.toList(), item); n.abrir(url, RegrasPlayer.inicio(w?.position ?: 0L, w?.duration ?: 0L, retomar)) }
    SalvarProgresso(n, item)

    val terminou = n.terminou
    // The effect re-runs each time the flag flips, but it leaves the screen only when the flag is
    // true, so the initial false value does nothing.
    LaunchedEffect(terminou) { if (n.terminou) voltar() }

    val tv = familia == Familia.TV
    // Not a series and no next episode, so the button set depends only on whether this is the TV
    // family.
    val btns = remember(tv) { RegrasPlayer.botoes(tv, false, false) }
    val painelAberto = painel != null
    val tipo = stringResource(if (item.kind == Kind.SERIES) R.string.player_serie else R.string.player_filme)
    val titulo = Formatos.tituloLimpo(item.name)

    PlayerBlack(
        familia = familia,
        nucleo = n,
        carregando = tipo,
        titulo = titulo,
        subtitulo = null,
        buttons = btns,
        mode = modo,
        panelOpen = painelAberto,
        onButton = { b ->
            when (b) {
                // rememberSaveable keeps the chosen mode across recreation, while the open panel
                // resets to none.
                BotaoPlayer.TELA -> modo = modo.proximo()
                BotaoPlayer.AUDIO -> painel = PainelPlayer.FAIXAS
                BotaoPlayer.DIAGNOSTICO -> painel = PainelPlayer.DIAGNOSTICO
                BotaoPlayer.ESPELHAR -> espelharNaTv(ctx)
                else -> {}
            }
        },
        onVoltar = voltar,
    ) {
        // Each panel is pinned to the right edge. Its close callback clears painel, which also
        // turns panelOpen back to false.
        when (painel) {
            PainelPlayer.FAIXAS -> PainelFaixas(n, tv, { painel = null }, modifier = Modifier.align(Alignment.CenterEnd))
            PainelPlayer.DIAGNOSTICO -> PainelDiagnostico(n, tv, { painel = null }, modifier = Modifier.align(Alignment.CenterEnd))
            else -> {}
        }
    }
}

/**
 * Player de série em tela cheia: painel de episódios com o episódio atual destacado e troca ao tocar.
 * Ao terminar um episódio, passa ao próximo ou volta se não houver.
 */
@Composable
fun TelaPlayerSerie(familia: Familia, xtream: Profile, serie: Item, temporada: String, episodio: Episode, voltar: () -> Unit) {
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current

    ModoTelaCheia(familia)

    val n = rememberNucleoPlayer(modoLeve = leve)

    // The current season and episode drive everything else: reopening the stream, the progress
    // item, the next episode and the panel highlight.
    var atual by remember { mutableStateOf(PosEp(temporada, episodio)) }
    // Starts from cached seasons, which may be null until the fetch below finishes.
    var temps by remember { mutableStateOf(CatalogoVod.serieEmCache(xtream, serie)?.seasons) }
    var tmdb by remember { mutableStateOf<Map<String, EpTmdb>>(emptyMap()) }
    var modo by rememberSaveable { mutableStateOf(ModoTela.ORIGINAL) }
    var painel by remember { mutableStateOf<PainelPlayer?>(null) }

    // Fetches only when the cache had nothing. Cancellation is rethrown so leaving the screen
    // stops the work. Any other error leaves temps null, which means no next episode and an empty
    // episode list.
    LaunchedEffect(serie.id) {
        if (temps == null) temps = try {
            CatalogoVod.serie(xtream, serie)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }?.seasons
    }
    // Re-runs when the season changes. If building the ficha fails, null is passed on, and a
    // failed episode lookup yields an empty map.
    LaunchedEffect(serie.id, atual.temporada) {
        val ficha = try {
            CatalogoVod.ficha(serie, CatalogoVod.metaEmCache(serie) ?: Meta())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        tmdb = try {
            CatalogoVod.episodiosTmdb(ficha, atual.temporada)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
    }

    // The progress item is rebuilt for each episode, so progress is saved per episode rather than
    // per series.
    val item = remember(atual) { EpisodiosVod.itemDoEpisodio(serie, atual.episodio, null) }
    // Series episodes always ask to resume, unlike the film player, which takes this from retomar.
    LaunchedEffect(atual) { val w = ProgressoVod.doEpisodio(ProgressStore.items.toList(), atual.episodio); n.abrir(atual.episodio.url, RegrasPlayer.inicio(w?.position ?: 0L, w?.duration ?: 0L, true)) }
    SalvarProgresso(n, item)

    // Null either while the seasons are unknown or when this is the last episode.
    val proximo = temps?.let { EpisodiosVod.proximo(it, atual.temporada, atual.episodio.id) }

    val terminou = n.terminou
    LaunchedEffect(terminou) {
        if (n.terminou) {
            // Setting atual reopens the stream through the effect keyed on atual. When there is no
            // next episode, the screen closes instead.
            if (proximo != null) atual = proximo else voltar()
        }
    }

    val tv = familia == Familia.TV
    val temProximo = proximo != null
    // true marks series mode, and temProximo is a key, so the NEXT button set updates once the
    // seasons load.
    val btns = remember(tv, temProximo) { RegrasPlayer.botoes(tv, true, temProximo) }

    val eps = temps?.firstOrNull { it.first == atual.temporada }?.second ?: emptyList()
    // An episode missing from the list gives -1, which is clamped to 0. For example, an unlisted
    // episode is numbered as if it were at position 0.
    val indice = eps.indexOfFirst { it.id == atual.episodio.id }.coerceAtLeast(0)
    val num = EpisodiosVod.numero(atual.episodio, indice)
    // TV uses the longer season/episode wording, and other devices get the short form.
    val carregando = if (tv) stringResource(R.string.player_serie_temporada_episodio, atual.temporada, num) else stringResource(R.string.player_serie_t_e, atual.temporada, num)
    val titulo = Formatos.tituloLimpo(serie.name)
    val subtitulo = if (tv) EpisodiosVod.titulo(atual.episodio, indice) else null
    val painelAberto = painel != null

    PlayerBlack(
        familia = familia,
        nucleo = n,
        carregando = carregando,
        titulo = titulo,
        subtitulo = subtitulo,
        buttons = btns,
        mode = modo,
        panelOpen = painelAberto,
        onButton = { b ->
            when (b) {
                BotaoPlayer.TELA -> modo = modo.proximo()
                BotaoPlayer.AUDIO -> painel = PainelPlayer.FAIXAS
                BotaoPlayer.DIAGNOSTICO -> painel = PainelPlayer.DIAGNOSTICO
                BotaoPlayer.ESPELHAR -> espelharNaTv(ctx)
                // The guard is there because the button list can lag one composition behind
                // proximo.
                BotaoPlayer.PROXIMO -> if (proximo != null) atual = proximo
                BotaoPlayer.EPISODIOS -> painel = PainelPlayer.EPISODIOS
                else -> {}
            }
        },
        onVoltar = voltar,
    ) {
        when (painel) {
            // Picking an episode keeps the current season and closes the panel. The new atual then
            // restarts playback.
            PainelPlayer.EPISODIOS -> PainelEpisodios(
                temporada = atual.temporada, eps = eps, atualId = atual.episodio.id, tv = tv, tmdb = tmdb,
                aoEscolher = { e -> atual = PosEp(atual.temporada, e); painel = null },
                aoFechar = { painel = null }, modifier = Modifier.align(Alignment.CenterEnd)
            )
            PainelPlayer.FAIXAS -> PainelFaixas(n, tv, { painel = null }, modifier = Modifier.align(Alignment.CenterEnd))
            PainelPlayer.DIAGNOSTICO -> PainelDiagnostico(n, tv, { painel = null }, modifier = Modifier.align(Alignment.CenterEnd))
            null -> {}
        }
    }
}
