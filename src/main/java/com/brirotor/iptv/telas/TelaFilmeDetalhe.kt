/*
 * Builds the detail screen for a single movie. `fichaFilme` merges the panel's `Meta` with an
 * optional TMDB `FichaTmdb` into one `FichaFilme`, preferring panel values and using TMDB or the
 * item itself as fallbacks. `TelaFilmeDetalhe` loads that data in the background, draws with empty
 * values until it arrives, and then lays the same card out in one of two ways: through `DetalheTv`
 * for the TV family, or as a scrolling column on other devices. Both layouts share one set of
 * buttons and one focus target.
 */
package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.FichaTmdb
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.FichaVod
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.ProgressoVod
import com.brirotor.iptv.telas.vod.ArteFundo
import com.brirotor.iptv.telas.vod.BotaoCoracao
import com.brirotor.iptv.telas.vod.BotaoVod
import com.brirotor.iptv.telas.vod.DetalheTv
import com.brirotor.iptv.telas.vod.LinhaMeta
import com.brirotor.iptv.telas.vod.TituloVod
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.LocalModoLeve

/** Ficha de um FILME: logo e estúdio do TMDB, duração do painel ou do TMDB, fundo = backdrop, ficha, logo. */
internal fun fichaFilme(item: Item, meta: Meta, ficha: FichaTmdb?, escondeSinopse: Boolean): FichaFilme = FichaFilme(
    titulo = Formatos.tituloLimpo(item.name),
    logo = ficha?.logo,
    estudio = ficha?.estudio,
    relev = FichaVod.relevancia(meta.avaliacao),
    ano = FichaVod.ano(meta.ano, item.name),
    dur = FichaVod.duracao(FichaVod.minutos(meta.duracao) ?: ficha?.minutos),
    generos = FichaVod.generos(meta.genero),
    selo = FichaVod.selo(item.name, item.group),
    sinopse = FichaVod.sinopse(meta.plot, ficha?.sinopse)?.takeUnless { escondeSinopse },
    fundo = meta.backdrop ?: ficha?.fundo ?: item.logo,
)

/**
 * Detalhe de um filme: ficha, "Assistir" (do começo) e, com progresso salvo, "Continuar";
 * o coração favorita; na TV, o elenco abre a página do ator.
 */
@Composable
fun TelaFilmeDetalhe(
    familia: Familia,
    xtream: Profile,
    item: Item,
    onPlayer: (Item, Boolean) -> Unit,
    onAtor: (String) -> Unit,
    voltar: () -> Unit,
) {
    val ctx = LocalContext.current
    val escala = LocalEscala.current
    val leve = LocalModoLeve.current
    // `produceState` restarts whenever `item` changes and stays null until both lookups finish.
    // The TMDB lookup runs after the panel lookup and receives its result, or an empty `Meta` if
    // that lookup returned null.
    val dados by produceState<Pair<Meta, FichaTmdb?>?>(null, item) {
        val meta = CatalogoVod.meta(xtream, item) ?: Meta()
        value = meta to CatalogoVod.ficha(item, meta)
    }
    // Before loading finishes, the screen draws from an empty `Meta` and no TMDB data, so
    // `fichaFilme` falls back to the item's own name and logo. The fields fill in when `dados`
    // arrives.
    val (meta, tmdb) = dados ?: (Meta() to null)
    val f = fichaFilme(item, meta, tmdb, escala.escondeSinopse)
    // This is reset for each item. After a toggle it is read back from `FavStore` rather than
    // negated, so the heart shows what the store actually holds.
    var fav by remember(item) { mutableStateOf(FavStore.isFav(item)) }
    // This is recomputed from `ProgressStore.items` on every recomposition and is not remembered.
    val continuar = ProgressoVod.de(ProgressStore.items, item) != null
    // Only one button receives this requester: "Continuar" when saved progress exists, otherwise
    // "Assistir". On TV it is also handed to `DetalheTv`.
    val foco = remember { FocusRequester() }
    // Missing parts are dropped. For example, with no year and no genres, only the duration is
    // shown.
    val partes = listOfNotNull(f.ano, f.dur, f.generos)
    // Both layouts share these buttons. The `Boolean` passed to `onPlayer` is true to resume from
    // saved progress and false to start from the beginning.
    val botoes: @Composable () -> Unit = {
        if (continuar) BotaoVod(stringResource(R.string.filme_detalhe_continuar), { onPlayer(item, true) }, Modifier.focusRequester(foco))
        BotaoVod(stringResource(R.string.filme_detalhe_assistir), { onPlayer(item, false) }, if (continuar) Modifier else Modifier.focusRequester(foco))
        BotaoCoracao(fav, { FavStore.toggle(ctx, item); fav = FavStore.isFav(item) }, 44.dp)
    }
    // On TV, the cast comes from TMDB and is empty when there is no TMDB match. Tapping an actor
    // passes only the actor's name to `onAtor`.
    if (familia == Familia.TV) {
        DetalheTv(
            stringResource(R.string.filme_detalhe_filme), { TituloVod(f.titulo, f.logo, 56.sp, 110.dp) },
            { LinhaMeta(f.relev, partes, f.selo, 16.sp) }, f.sinopse, { botoes() }, null, f.fundo,
            tmdb?.elenco.orEmpty(), { onAtor(it.nome) }, voltar, leve, 560.dp, foco,
        )
    } else {
        // The back handler is registered only in this branch; the TV branch passes `voltar` into
        // `DetalheTv` instead.
        BackHandler(onBack = voltar)
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                ArteFundo(f.fundo, Modifier.fillMaxWidth().height(260.dp), leve)
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    TituloVod(f.titulo, f.logo, 34.sp, 80.dp)
                    LinhaMeta(f.relev, partes, f.selo, 12.sp)
                    // No synopsis line is shown when `sinopse` is null, which includes every case
                    // where `escondeSinopse` hides it.
                    f.sinopse?.let { Text(it, color = Cor.textoSuave, fontSize = 14.sp) }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { botoes() }
                }
            }
        }
    }
}
