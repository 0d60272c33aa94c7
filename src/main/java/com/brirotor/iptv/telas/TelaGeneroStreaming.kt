/*
 * Shows the movies and series of one genre from one streaming service, loaded through
 * CatalogoStreaming.genero. A LaunchedEffect keyed on the genre and a retry counter fills the
 * screen-remembered state. That state drives a four-way branch: loading, failure with retry, empty
 * message, or a grid. Pills switch between the movie and series lists, and each list keeps its own
 * grid state. On TV a second effect moves focus through MemoriaFoco once loading ends. The target
 * is the grid, the retry pill or the back button, depending on the outcome.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoStreaming
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.comum.GradeVod
import com.brirotor.iptv.telas.comum.LogosStreaming
import com.brirotor.iptv.telas.comum.Streamings
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.CartaoStreamingVisual
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.telas.vod.EstilosCapa
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull

/**
 * servico, chaves and genero are passed unchanged to the catalog call; ir receives a detail screen
 * for the tapped item, and voltar is wired to the back button.
 */
@Composable
fun TelaGeneroStreaming(
    familia: Familia,
    xtream: Profile,
    servico: String,
    chaves: List<String>,
    genero: String,
    ir: (Tela) -> Unit,
    voltar: () -> Unit
) {
    // dados and carregou are kept through rememberNaTela under the keys "genero" and "carregou",
    // while falhou and tentativa use plain remember.
    var dados by rememberNaTela("genero") { mutableStateOf<GeneroStreaming?>(null) }
    var carregou by rememberNaTela("carregou") { mutableStateOf(false) }
    var falhou by remember { mutableStateOf(false) }
    var tentativa by remember { mutableIntStateOf(0) }
    // Restarts whenever the genre changes or tentativa is incremented by the retry pill.
    LaunchedEffect(genero, tentativa) {
        // Data already present skips the fetch; after a failure dados is null, so a retry always
        // fetches again.
        if (dados != null) { carregou = true; return@LaunchedEffect }
        carregou = false
        // The call yields a pair of result and error flag; any ordinary exception is turned into
        // the pair null to true.
        val (g, erro) = try {
            CatalogoStreaming.genero(xtream, servico, chaves, genero)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen or restarting the effect is not
            // reported as a load failure.
            throw e
        } catch (e: Exception) {
            null to true
        }
        dados = g
        // Failure needs both a null result and the error flag; a null result with the flag false
        // falls through to the "nothing found" message.
        falhou = g == null && erro
        carregou = true
    }
    val g = dados
    // Null means the user has not picked a tab yet; the choice survives configuration changes.
    var aba by rememberSaveable { mutableStateOf<String?>(null) }
    // With no choice made, series is shown only when there are no movies but some series, e.g. 0
    // movies and 5 series gives "SERIES". Every other case, including both lists empty, gives
    // "MOVIE".
    val abaAtual = aba ?: if (g != null && g.filmes.isEmpty() && g.series.isNotEmpty()) "SERIES" else "MOVIE"
    val lista = when {
        g == null -> emptyList()
        abaAtual == "SERIES" -> g.series
        else -> g.filmes
    }
    // Series items open the series detail screen; every other kind opens the movie detail screen.
    val abrir: (Item) -> Unit = { if (it.kind == Kind.SERIES) ir(Tela.SerieDetalhe(it)) else ir(Tela.FilmeDetalhe(it)) }
    val tv = familia == Familia.TV
    val margem = when (familia) {
        Familia.TV -> 40.dp
        Familia.CEL_EM_PE -> 14.dp
        Familia.CEL_DEITADO -> 30.dp
    }
    // Column count depends on device family and the current scale; only the TV cover style is
    // derived from that count.
    val colunas = GradeVod.colunas(familia, LocalEscala.current)
    val estilo = when (familia) {
        Familia.TV -> EstilosCapa.tv(colunas)
        Familia.CEL_EM_PE -> EstilosCapa.celEmPe
        Familia.CEL_DEITADO -> EstilosCapa.celDeitado
    }
    val memoria = rememberNaTela("foco") { MemoriaFoco() }
    val focoGrade = remember { FocusRequester() }
    val focoVoltar = remember { FocusRequester() }
    val focoTentar = remember { FocusRequester() }
    // On phones the navigation bar height is added to the grid's bottom padding so the last row
    // can scroll clear of it.
    val barraDeBaixo = if (tv) 0.dp else WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Um estado de grade por aba.
    val gradeFilmes = rememberLazyGridState()
    val gradeSeries = rememberLazyGridState()
    // Swapping the state object with the tab keeps each tab's scroll position separate.
    val grade = if (abaAtual == "SERIES") gradeSeries else gradeFilmes
    // Keyed on the loaded flag and on whether the list has items, so it runs again when loading
    // ends or a tab switch moves between an empty and a non-empty list.
    LaunchedEffect(carregou, lista.isNotEmpty()) {
        if (tv && carregou) {
            if (lista.isNotEmpty()) {
                // Espera pela grade no máximo 2 s; em seguida o foco é pedido.
                withTimeoutOrNull(2000L, EsperarGradeVisivel(grade))
            }
            // The grid wins when it has items, then the retry pill after a failure, otherwise the
            // back button.
            val requester = when {
                lista.isNotEmpty() -> focoGrade
                falhou -> focoTentar
                else -> focoVoltar
            }
            // The chosen requester is handed to the focus memory rather than focused directly.
            memoria.devolver(requester)
        }
    }
    Box(Modifier.fillMaxSize().background(Cor.fundo), contentAlignment = Alignment.TopStart) {
    // Status bar padding is applied only on phones.
    Column(
        Modifier.fillMaxSize().then(if (!tv) Modifier.statusBarsPadding() else Modifier),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = margem, end = margem, top = if (tv) 26.dp else 14.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            BotaoCirculo(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.streaming_voltar), aoClicar = voltar, tamanhoIcone = 18.dp, tamanho = if (tv) 44.dp else 40.dp,
                modifier = Modifier.focusRequester(focoVoltar))
            // The service symbol is preferred, falling back to the full logo when there is none.
            CartaoStreamingVisual(servico, Streamings.corDe(servico), 44.dp, 44.dp, 9.sp.semEscala(), cantos = 10.dp, logo = LogosStreaming.simboloDe(servico) ?: LogosStreaming.logoDe(servico), encher = true)
            Text(stringResource(R.string.genero_streaming_titulo, servico, genero),
                fontSize = if (tv) 26.sp else 20.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The tab row appears only when the genre has any titles, and each pill only when its own
        // list is non-empty.
        if (g != null && g.total > 0) {
            Row(Modifier.padding(start = margem, end = margem, bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                if (g.filmes.isNotEmpty()) {
                    val txt = stringResource(R.string.genero_streaming_filmes, g.filmes.size)
                    // Tapping a pill stores an explicit choice, which overrides the default
                    // computed above.
                    Pilula(txt, abaAtual == "MOVIE", { aba = "MOVIE" },
                        Modifier.lembrarFoco(memoria, "aba:filmes"))
                }
                if (g.series.isNotEmpty()) {
                    val txt = stringResource(R.string.genero_streaming_series, g.series.size)
                    Pilula(txt, abaAtual == "SERIES", { aba = "SERIES" },
                        Modifier.lembrarFoco(memoria, "aba:series"))
                }
            }
        }

        // Um só indicador de carregamento até os dados chegarem.
        if (!carregou) {
            // Fills the remaining space until the effect sets the loaded flag.
            CarregandoEkko(familia = familia, texto = stringResource(R.string.streaming_carregando), modifier = Modifier.fillMaxSize())
        } else if (falhou) {
            // A falha aparece separada de "sem resultados", com opção de tentar de novo.
            Column(Modifier.padding(margem), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                Recado(stringResource(R.string.genero_streaming_erro))
                // Incrementing tentativa restarts the loading effect, which refetches because
                // dados is null after a failure.
                Pilula(stringResource(R.string.genero_streaming_tentar_de_novo), true,
                    { tentativa++ }, Modifier.focusRequester(focoTentar))
            }
        } else if (lista.isEmpty()) {
            // Reached when loading succeeded but the selected tab's list is empty.
            Recado(stringResource(R.string.genero_streaming_nada), Modifier.padding(margem))
        } else {
            // Uses a fixed column count, and the grid state belongs to the current tab.
            LazyVerticalGrid(
                columns = GridCells.Fixed(colunas), modifier = Modifier.fillMaxSize(),
                state = grade,
                contentPadding = PaddingValues(start = margem, end = margem, top = 8.dp, bottom = 48.dp + barraDeBaixo),
                verticalArrangement = Arrangement.spacedBy(if (tv) 18.dp else 12.dp),
                horizontalArrangement = Arrangement.spacedBy(if (tv) 16.dp else 10.dp)
            ) {
                // A chave de cada item junta o tipo e o id.
                val chave: (Int, Item) -> Any = { _, it -> "${it.kind.name}${it.id}" }
                // Arguments are the item count, a per-item key, no span, a content type and the
                // cell content; each cell gets focoGrade and the focus memory so the post-load
                // focus can land in the grid.
                items(
                    lista.size,
                    ChaveGradeGenero(chave, lista),
                    null,
                    TipoConteudoGradeGenero(lista),
                    // Called directly: as a lambda value its lowered invoke is missing at run time.
                    { i -> CapaGradeGenero(lista, estilo, abrir, focoGrade, memoria).invoke(this, i) }
                )
            }
        }
    }
    }
}
