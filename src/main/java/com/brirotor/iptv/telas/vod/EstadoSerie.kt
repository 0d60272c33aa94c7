/*
 * Loads and holds the state of a series screen. EstadoSerie keeps the series data, the TMDB
 * record, an error flag, a retry counter and TMDB episodes per season. rememberEstadoSerie seeds
 * the data from cache and then refreshes it from the network, keeping cached data when the result
 * is empty. Once a record exists, it fetches the TMDB record. CarregarTemporadaTmdb then fills one
 * season at a time. The other two functions combine ProgressStore and VistosVod to pick the next
 * episode and describe each episode's progress.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.brirotor.iptv.Episode
import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.SeriesData
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.EpTmdb
import com.brirotor.iptv.dados.FichaTmdb
import com.brirotor.iptv.dados.VistosVod
import com.brirotor.iptv.telas.comum.ChaveVisto
import com.brirotor.iptv.telas.comum.EpisodiosVod
import com.brirotor.iptv.telas.comum.PosEp
import com.brirotor.iptv.telas.comum.ProgressoVod
import java.util.concurrent.CancellationException

@Stable
internal class EstadoSerie {
    var dados by mutableStateOf<SeriesData?>(null)
    var ficha by mutableStateOf<FichaTmdb?>(null)
    var erro by mutableStateOf(false)
    var tentativa by mutableIntStateOf(0)
    // Episódios do TMDB agrupados por temporada.
    val tmdb: SnapshotStateMap<String, Map<String, EpTmdb>> = mutableStateMapOf()
    /**
     * An empty list until data arrives, so callers never handle null.
     */
    val temporadas: List<Pair<String, List<Episode>>>
        get() = dados?.seasons ?: emptyList()
}

@Composable
internal fun rememberEstadoSerie(xtream: Profile, serie: Item) = remember(serie.id) {
    EstadoSerie().apply { dados = CatalogoVod.serieEmCache(xtream, serie) }
}.also { e ->
    LaunchedEffect(serie.id, e.tentativa) {
        e.erro = false
        // Cancelamento sobe; qualquer outra falha conta como "nada veio".
        val dados = try {
            CatalogoVod.serie(xtream, serie)
        } catch (c: CancellationException) {
            throw c
        } catch (ex: Exception) {
            null
        }
        // Sem temporadas e com Meta() vazio é "nada veio": não sobrescreve o que
        // o cache já mostrou.
        if (dados != null && (dados.seasons.isNotEmpty() || dados.meta != Meta())) {
            e.dados = dados
        } else if (e.dados == null) {
            e.erro = true
        }
        // The TMDB record is fetched at most once per state. A null result leaves it unset, so the
        // next retry tries again.
        if (e.ficha != null) return@LaunchedEffect
        e.ficha = try {
            // Uses the meta of whatever data is current, cached or fresh, or an empty Meta if
            // none.
            CatalogoVod.ficha(serie, e.dados?.meta ?: Meta())
        } catch (c: CancellationException) {
            throw c
        } catch (ex: Exception) {
            null
        }
    }
}

/** Carrega do TMDb os episódios só da temporada pedida, uma vez por temporada. */
@Composable
internal fun CarregarTemporadaTmdb(e: EstadoSerie, temporada: String?) {
    val ficha = e.ficha
    // The effect is keyed on ficha too, so a season chosen before the record arrived still loads
    // once it does.
    LaunchedEffect(temporada, ficha) {
        val t = temporada ?: return@LaunchedEffect
        // An already loaded season is skipped. A failed load leaves no entry, so a later rerun
        // tries that season again.
        if (e.tmdb[t] == null && e.ficha != null) {
            val episodios = try {
                CatalogoVod.episodiosTmdb(e.ficha, t)
            } catch (c: CancellationException) {
                throw c
            } catch (ex: Exception) {
                null
            }
            if (episodios != null) e.tmdb[t] = episodios
        }
    }
}

@Composable
internal fun rememberParaAssistir(e: EstadoSerie): Pair<PosEp, Boolean>? {
    // The progress list is copied so that a change in its entries changes the remember key and
    // recomputes the result.
    val progresso = ProgressStore.items.toList()
    val vistos = VistosVod.chaves
    return remember(e.dados, progresso, vistos) {
        EpisodiosVod.paraAssistir(e.temporadas, progresso) { vistos.contains(ChaveVisto.deEpisodio(it)) }
    }
}

/** Texto de informação e fração assistida de um episódio. */
internal fun estadoEpisodio(ep: Episode, minutos: Int?): Pair<String, Float> {
    val w = ProgressoVod.doEpisodio(ProgressStore.items, ep)
    val visto = VistosVod.vistoEp(ep)
    // With no progress record, position and duration are both 0 for the text and the fraction.
    val pos = w?.position ?: 0L
    val dur = w?.duration ?: 0L
    return EpisodiosVod.info(minutos, pos, dur, visto) to EpisodiosVod.fracao(pos, dur, visto)
}
