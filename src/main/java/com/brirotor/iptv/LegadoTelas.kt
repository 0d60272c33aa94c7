/*
 * Compose screens for browsing a profile's catalog: a shared section scaffold, a poster grid, a
 * live channel list and a detail page. The scaffold loads categories and items through Repo-backed
 * suspend blocks that carregar runs on the IO dispatcher. It filters the result by search text,
 * adult lock and kind, and hands the list to the caller's content lambda. The selected category,
 * the search text and the grid scroll position are kept in NavMemo, so reopening a section
 * restores them. Taps leave through the onPlayer and onAbrir callbacks, and the detail page reads
 * movie or series metadata and lists the episodes.
 */
package com.brirotor.iptv

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.withContext

// ============ Telas da v1: seção (filmes/séries), ao vivo e detalhe ============
// Servem o perfil que não é Xtream (playlist M3U): a pilha abre estas pela ponte da v1.

/** Carrega fora da thread principal; falha vira null. */
private suspend fun <T> carregar(bloco: suspend (CoroutineScope) -> T): T? =
    runCatching { withContext(Dispatchers.IO, bloco) }.getOrNull()

/** Categorias (com "__all" primeiro), busca e senha das categorias adultas, e a lista filtrada. */
@Composable
private fun SecaoV1(
    xtream: Profile,
    kind: Kind,
    voltar: () -> Unit,
    conteudo: @Composable (List<Item>) -> Unit,
) {
    val ctx = LocalContext.current
    val ehXtream = xtream.type == "xtream"
    // Restored from NavMemo for this kind, defaulting to the "__all" pseudo-category and an empty
    // search.
    val catSel = remember { mutableStateOf(NavMemo.cat[kind] ?: "__all") }
    val busca = remember { mutableStateOf(NavMemo.busca[kind] ?: "") }
    // Holds the id of a locked category waiting for its PIN; an empty value means no dialog.
    val pinTarget = remember { mutableStateOf("") }
    // Only profiles of type "xtream" fetch categories; for others the list stays empty and the
    // chip row shows only the all chip.
    val cats by produceState(emptyList<Cat>(), xtream, kind) {
        if (ehXtream) value = carregar(LoadCategoriesCoroutine(xtream, kind)).orEmpty()
    }
    val itens by produceState<List<Item>?>(null, xtream, kind, catSel.value) {
        // Reset to null first, so switching category shows the loading text instead of the
        // previous category's items.
        value = null
        // A failed load becomes an empty list, so the screen shows the empty message rather than
        // loading forever; non-xtream profiles load their whole playlist here.
        value = carregar(
            if (ehXtream) LoadCategoryItemsCoroutine(true, xtream, catSel.value, kind)
            else LoadPlaylistCoroutine(xtream),
        ).orEmpty()
    }
    // A busca olha todos os itens do tipo, não só a categoria aberta.
    val buscando = busca.value.isNotBlank()
    // Keyed on buscando rather than on the text, so the full list is fetched once when a search
    // starts and not on every keystroke.
    val todos by produceState<List<Item>?>(null, xtream, kind, buscando) {
        if (buscando && ehXtream) value = carregar(
            if (kind == Kind.LIVE) LoadAllLiveCoroutine(xtream, kind)
            else LoadAllVodCoroutine(xtream, kind),
        )
    }
    // Writes the current category and search back to NavMemo whenever either one changes.
    LaunchedEffect(catSel.value, busca.value) {
        NavMemo.cat[kind] = catSel.value
        NavMemo.busca[kind] = busca.value
    }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = voltar) { Text(stringResource(R.string.grade_vod_voltar)) }
            OutlinedTextField(
                value = busca.value,
                onValueChange = { busca.value = it },
                label = { Text(stringResource(R.string.inicio_buscar)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The all chip is prepended with an empty name; its label below is chosen by kind:
            // movies, series, or the channel text for live.
            items(listOf(Cat("__all", "")) + cats, key = { it.id }) { cat ->
                val bloq = AdultGate.isAdult(cat.name) && !AdultGate.unlocked
                FilterChip(
                    selected = catSel.value == cat.id,
                    onClick = EscolherCategoriaSecao(bloq, cat, pinTarget, catSel, busca),
                    label = { Text(if (cat.id == "__all") stringResource(R.string.grade_vod_todos_os_filmes).takeIf { kind == Kind.MOVIE } ?: stringResource(R.string.grade_vod_todas_as_series).takeIf { kind == Kind.SERIES } ?: stringResource(R.string.ao_vivo_canais_cat) else cat.name) },
                )
            }
        }
        val base = if (buscando) todos ?: itens else itens
        when {
            base == null -> Text(stringResource(R.string.grade_vod_carregando), Modifier.padding(16.dp))
            else -> {
                // The name must contain the trimmed search, ignoring case; adult groups stay
                // hidden until unlocked; and playlist profiles keep only this section's kind,
                // since Repo.m3u returns every kind in one list.
                val lista = base.filter {
                    (!buscando || it.name.contains(busca.value.trim(), ignoreCase = true)) &&
                        (AdultGate.unlocked || !AdultGate.isAdult(it.group)) &&
                        (ehXtream || it.kind == kind)
                }
                if (lista.isEmpty()) Text(stringResource(R.string.grade_vod_nada_por_aqui), Modifier.padding(16.dp))
                else conteudo(lista)
            }
        }
    }
    // The pin and errado states are remembered inside this branch, so they are forgotten when the
    // dialog closes and start blank the next time.
    if (pinTarget.value.isNotEmpty()) {
        val pin = remember { mutableStateOf("") }
        val errado = remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { pinTarget.value = "" },
            title = { Text(stringResource(R.string.ao_vivo_digite_a_senha_para_liberar_esta_categor)) },
            text = {
                OutlinedTextField(
                    value = pin.value,
                    onValueChange = { pin.value = it; errado.value = false },
                    label = { Text(stringResource(if (errado.value) R.string.ao_vivo_senha_incorreta else R.string.ao_vivo_senha)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                Button(onClick = {
                    if (pin.value == Store.adultPin(ctx)) {
                        // A correct PIN unlocks AdultGate for all adult categories at once, not
                        // just the pending one.
                        AdultGate.unlocked = true
                        // Must run before pinTarget is cleared below, since it copies the pending
                        // id from it.
                        catSel.value = pinTarget.value
                        busca.value = ""
                        pinTarget.value = ""
                    } else errado.value = true
                }) { Text(stringResource(R.string.formato_continuar)) }
            },
        )
    }
}

/** Grade de filmes ou séries da v1: toque abre o detalhe; ao vivo, toca direto. */
@Composable
fun SectionScreen(
    xtream: Profile,
    kind: Kind,
    onPlayer: (Item?, String, String) -> Unit,
    onAbrir: (Item) -> Unit,
    voltar: () -> Unit,
) {
    SecaoV1(xtream, kind, voltar) { lista ->
        val chave = "secao_$kind"
        // The position is stored per kind as an index and an offset; a first visit has none and
        // starts at the top.
        val inicio = NavMemo.scroll[chave]
        val estado = rememberLazyGridState(inicio?.first ?: 0, inicio?.second ?: 0)
        // Guarda a posição quando a rolagem para.
        LaunchedEffect(estado) {
            // RolagemParada keeps only false values, so the position is saved whenever a scroll
            // ends, and once at start when nothing is scrolling.
            snapshotFlow { estado.isScrollInProgress }.filter(RolagemParada()).collect {
                NavMemo.scroll[chave] = estado.firstVisibleItemIndex to estado.firstVisibleItemScrollOffset
            }
        }
        LazyVerticalGrid(GridCells.Adaptive(120.dp), state = estado, modifier = Modifier.fillMaxSize()) {
            // In a LIVE section a tap goes through TocarItemSecao with onPlayer; movies and series
            // open the detail through AbrirDetalheSecao.
            items(lista, key = { it.id }) { item ->
                val tocar = if (kind == Kind.LIVE) TocarItemSecao(item, onPlayer)
                    else AbrirDetalheSecao(onAbrir, item)
                Column(Modifier.padding(4.dp).clickable(onClick = tocar)) {
                    AsyncImage(item.logo, item.name, Modifier.fillMaxWidth().height(160.dp))
                    Text(item.name, maxLines = 2)
                }
            }
        }
    }
}

/** Canais ao vivo da v1: toque toca o canal com a lista mostrada. */
@Composable
fun LiveScreen(xtream: Profile, onPlayer: (Item?, String, String, List<Item>) -> Unit, voltar: () -> Unit) {
    SecaoV1(xtream, Kind.LIVE, voltar) { lista ->
        LazyColumn(Modifier.fillMaxSize()) {
            // Channels without a url ignore taps; the player receives the whole filtered list
            // along with the tapped channel.
            items(lista, key = { it.id }) { canal ->
                Row(
                    Modifier.fillMaxWidth().clickable { canal.url?.let { onPlayer(canal, canal.name, it, lista) } }.padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    AsyncImage(canal.logo, null, Modifier.height(40.dp))
                    Text(canal.name)
                }
            }
        }
    }
}

/** Detalhe da v1: sinopse do servidor, "Assistir" e, com progresso salvo, "Continuar". */
@Composable
fun DetailScreen(
    xtream: Profile,
    item: Item,
    onPlayer: (Item?, String, String, Boolean) -> Unit,
    voltar: () -> Unit,
) {
    val ehXtream = xtream.type == "xtream"
    // Movie metadata is fetched only for xtream profiles; otherwise, or on failure, an empty Meta
    // remains and only the name, poster and buttons carry content.
    val meta by produceState(Meta(), xtream, item.id) {
        if (ehXtream && item.kind == Kind.MOVIE) value = carregar { Repo.vodMeta(xtream, item.id) } ?: Meta()
    }
    // Series use seriesId when present, else the item id; serie stays null for other kinds, which
    // skips the episode list.
    val serie by produceState<SeriesData?>(null, xtream, item.id) {
        if (ehXtream && item.kind == Kind.SERIES) value = carregar { Repo.seriesInfo(xtream, item.seriesId ?: item.id) }
    }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = voltar) { Text(stringResource(R.string.grade_vod_voltar)) }
            AsyncImage(item.logo, item.name, Modifier.height(220.dp))
            // After the title, series metadata wins over movie metadata, and missing year, genre
            // or duration values are dropped from the joined line.
            Text(item.name)
            (serie?.meta ?: meta).let { m ->
                Text(listOfNotNull(m.ano, m.genero, m.duracao).joinToString(" · "))
                m.plot?.let { Text(it) }
            }
            // Without a playback url, as with series items built by Repo, no buttons are shown.
            item.url?.let { url ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onPlayer(item, item.name, url, false) }) { Text(stringResource(R.string.filme_detalhe_assistir)) }
                    // Continuar appears only when ProgressStore holds a position above zero for
                    // this url, and it asks the player to resume.
                    if (ProgressStore.positionFor(url) > 0) {
                        Button(onClick = { onPlayer(item, item.name, url, true) }) { Text(stringResource(R.string.filme_detalhe_continuar)) }
                    }
                }
            }
        }
        // Seasons arrive already in numeric order; each one gets a header row followed by one
        // clickable row per episode.
        serie?.seasons?.forEach { (temporada, eps) ->
            item { Text(temporada) }
            items(eps, key = { it.id }) { ep ->
                Text(ep.title, Modifier.fillMaxWidth().clickable {
                    // The series item is copied with the episode's id, title and url, so the
                    // player and the progress it saves refer to the episode.
                    onPlayer(item.copy(id = ep.id, name = ep.title, url = ep.url), ep.title, ep.url, false)
                }.padding(8.dp))
            }
        }
    }
}
