/*
 * Shows the detail screen of one series, choosing a TV layout or a phone layout (portrait or
 * landscape) from the device family. TelaSerieDetalhe reads the loading state, the loaded or
 * cached meta, the TMDB sheet, the cast, the position to watch and the favourite flag, then builds
 * a FichaSerie with fichaSerie and passes everything down. On phones, SerieCel keeps the selected
 * season and the cast-sheet state and builds the season row and episode list as slots, which
 * SerieEmPe or SerieDeitado then place. The TV and both phone layouts take the watch button's text
 * and action from rotuloAssistir and acaoAssistir, so the same cases drive them: a known position,
 * an error, still loading, or no episodes.
 */
package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.Episode
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.FichaTmdb
import com.brirotor.iptv.dados.PessoaVod
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.EpisodiosVod
import com.brirotor.iptv.telas.comum.FichaVod
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.PosEp
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.vod.BotaoCoracao
import com.brirotor.iptv.telas.vod.BotaoVod
import com.brirotor.iptv.telas.vod.DetalheTv
import com.brirotor.iptv.telas.vod.ElencoCompacto
import com.brirotor.iptv.telas.vod.EstadoSerie
import com.brirotor.iptv.telas.vod.EstiloTitulo
import com.brirotor.iptv.telas.vod.FolhaElencoCel
import com.brirotor.iptv.telas.vod.LinhaMeta
import com.brirotor.iptv.telas.vod.TipoBotaoVod
import com.brirotor.iptv.telas.vod.TituloVod
import com.brirotor.iptv.telas.vod.ArteFundo
import com.brirotor.iptv.telas.vod.veuHorizontal
import com.brirotor.iptv.telas.vod.veuVertical
import com.brirotor.iptv.telas.vod.rememberEstadoSerie
import com.brirotor.iptv.telas.vod.rememberParaAssistir
import com.brirotor.iptv.telas.vod.CarregarTemporadaTmdb
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EscalaTexto
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.LocalModoLeve
import kotlinx.coroutines.delay

/** Dados da ficha de uma SÉRIE — derivação pura: logo só do TMDB; a sinopse some quando a escala a
 *  esconde; fundo = backdrop, senão o da ficha, senão o logo do item. */
internal fun fichaSerie(serie: Item, meta: Meta, ficha: FichaTmdb?, escala: EscalaTexto): FichaSerie = FichaSerie(
    titulo = Formatos.tituloLimpo(serie.name),
    logo = ficha?.logo,
    relev = FichaVod.relevancia(meta.avaliacao),
    ano = FichaVod.ano(meta.ano, serie.name),
    generos = FichaVod.generos(meta.genero),
    selo = FichaVod.selo(serie.name, serie.group),
    sinopse = FichaVod.sinopse(meta.plot, ficha?.sinopse)?.takeUnless { escala.escondeSinopse },
    fundo = meta.backdrop ?: ficha?.fundo ?: serie.logo,
)

/** Texto do botão de assistir de uma SÉRIE: o episódio de [pos]; sem ele, "tentar de novo" (erro),
 *  "carregando" (sem dados) ou "sem episódios". */
@Composable
private fun rotuloAssistir(e: EstadoSerie, pos: Pair<PosEp, Boolean>?): String = when {
    // A known position wins even when e.erro is also set, so the button names an episode whenever
    // one can be played.
    pos != null -> EpisodiosVod.rotuloAssistir(pos.first, pos.second, e.temporadas)
    // The error case is checked before the missing-data case, so a failed load offers a retry
    // instead of staying on the loading text.
    e.erro -> stringResource(R.string.ao_vivo_tentar_de_novo)
    // No data and no error means the load is still running. Loaded data with a null position falls
    // through to the "no episodes" text.
    e.dados == null -> stringResource(R.string.inicio_carregando)
    else -> stringResource(R.string.serie_detalhe_sem_episodios)
}

/** Ação do botão de assistir: abre o episódio de [pos]; em erro, pede nova leitura. */
private fun acaoAssistir(e: EstadoSerie, pos: Pair<PosEp, Boolean>?, aoEpisodio: (String, Episode) -> Unit): () -> Unit =
    {
        if (pos != null) aoEpisodio(pos.first.temporada, pos.first.episodio)
        else if (e.erro) e.tentativa++
    }

/** Detalhe de uma série: TV ou celular (em pé/deitado) conforme a [familia].
 *  [abas] encaixa a barra do celular. */
@Composable
fun TelaSerieDetalhe(
    familia: Familia,
    xtream: Profile,
    serie: Item,
    aoEpisodio: (String, Episode) -> Unit,
    /** TV: abre a lista de episódios na temporada dada. */
    aoEpisodios: (temporada: String?) -> Unit,
    aoAtor: (nome: String) -> Unit,
    voltar: () -> Unit,
    abas: @Composable (Modifier) -> Unit = {},
) {
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current
    val escala = LocalEscala.current
    // Every value below is read from this state, which is remembered per profile and series.
    val e = rememberEstadoSerie(xtream, serie)
    // Enquanto a série não chega, usa o meta em cache (ou um vazio).
    val meta = e.dados?.meta ?: CatalogoVod.metaEmCache(serie) ?: Meta()
    val ficha = e.ficha
    // Recomputed only when the TMDB sheet or the meta changes. ficha and e.ficha are the same
    // value here.
    val elenco = remember(ficha, meta) { CatalogoVod.elenco(e.ficha, meta) }
    // The position chosen here feeds the watch buttons, the TV season count and the phone's
    // default season.
    val pos = rememberParaAssistir(e)
    // Keyed on the text scale as well, so the synopsis appears or disappears when the scale
    // changes, without waiting for new data.
    val f = remember(meta, e.ficha, escala) { fichaSerie(serie, meta, e.ficha, escala) }
    // Read on every composition rather than remembered, so the heart follows the favourite store
    // whenever this screen recomposes.
    val fav = FavStore.isFav(serie)
    // Remembered per series and context so the callback keeps the same identity. The trailing Unit
    // makes it a () -> Unit whatever toggle returns.
    val favoritar = remember(serie, ctx) { { FavStore.toggle(ctx, serie); Unit } }
    // Adapts the caller's name-based callback to the cast rows, which hand back a whole PessoaVod.
    val ator = remember(aoAtor) { { p: PessoaVod -> aoAtor(p.nome) } }

    // Only TV gets the episode-list callback. Every non-TV family goes to SerieCel, and only
    // CEL_DEITADO counts as landscape. temporadaInicial is null here, so the phone starts on the
    // position's season or the first one.
    when (familia) {
        Familia.TV -> SerieTv(f, e, pos, elenco, fav, leve, aoEpisodio, aoEpisodios, favoritar, ator, voltar)
        else -> SerieCel(
            serie, f, e, pos, elenco, fav, leve,
            deitado = familia == Familia.CEL_DEITADO,
            temporadaInicial = null,
            aoEpisodio, favoritar, ator, voltar, abas,
        )
    }
}

/** TV: detalhe com o foco inicial no botão de assistir. */
@Composable
private fun SerieTv(
    f: FichaSerie,
    e: EstadoSerie,
    pos: Pair<PosEp, Boolean>?,
    elenco: List<PessoaVod>,
    fav: Boolean,
    leve: Boolean,
    aoEpisodio: (String, Episode) -> Unit,
    aoEpisodios: (temporada: String?) -> Unit,
    favoritar: () -> Unit,
    aoAtor: (PessoaVod) -> Unit,
    voltar: () -> Unit,
) {
    // The same requester is attached to the watch button and also passed to DetalheTv as its last
    // argument.
    val focoAssistir = remember { FocusRequester() }
    // Runs once when the screen enters composition. The short delay gives the button time to be
    // laid out, and runCatching keeps a failed focus request from ending the effect with an
    // exception.
    LaunchedEffect(Unit) { delay(80); runCatching { focoAssistir.requestFocus() } }

    val temps = e.temporadas
    DetalheTv(
        stringResource(R.string.serie_detalhe_serie),
        {
            // Sizes for the TV title are passed here: 84.sp for text and 160.dp for the logo.
            TituloVod(f.titulo, f.logo, 84.sp, 160.dp, estilo = EstiloTitulo.SERIE)
        },
        {
            // Year and genres are dropped when null, so the line shows only what the ficha has.
            LinhaMeta(f.relev, listOfNotNull(f.ano, f.generos), f.selo, 15.sp)
        },
        f.sinopse,
        {
            // The watch button is the one that carries the focus requester, so it takes focus
            // first.
            BotaoVod(
                rotuloAssistir(e, pos), acaoAssistir(e, pos, aoEpisodio),
                Modifier.focusRequester(focoAssistir), leadingIcon = Icons.Filled.PlayArrow,
            )
            // Opens the episode list at the position's season, or with null when there is no
            // position. The button stays disabled until at least one season has loaded.
            BotaoVod(
                stringResource(R.string.serie_detalhe_temporadas_e_episodios), { aoEpisodios(pos?.first?.temporada) },
                tipoBotao = TipoBotaoVod.VIDRO, padH = 22.dp, habilitado = temps.isNotEmpty(),
            )
            // The favourite heart, drawn at 52.dp on TV.
            BotaoCoracao(fav, favoritar, 52.dp)
        },
        {
            // Posição atual: a temporada e quantos episódios ela tem.
            if (pos != null) {
                // Counts episodes in the position's season, or 0 if that key is not in the list.
                // Example: seasons ("1", 3 eps) and ("2", 8 eps) with the position in "2" give 8.
                val qtdE = temps.firstOrNull { it.first == pos.first.temporada }?.second?.size ?: 0
                Text(
                    stringResource(
                        R.string.serie_detalhe_temporada_2,
                        pos.first.temporada,
                        EpisodiosVod.plural(
                            qtdE,
                            stringResource(R.string.serie_detalhe_episodio),
                            stringResource(R.string.serie_detalhe_episodios),
                        ),
                    ),
                    color = Cor.textoFraco, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp),
                )
            }
        },
        f.fundo,
        elenco,
        aoAtor,
        voltar,
        leve,
        640.dp,
        focoAssistir,
    )
}

// ─── Celular ──────────────────────────────────────────────────────────────

/** Celular, em pé ou deitado: seletor de temporadas + lista de episódios da temporada escolhida.
 *  [temporadaInicial] abre já numa temporada; sem ela vale a de [pos] ou a 1ª. */
@Composable
internal fun SerieCel(
    serie: Item,
    f: FichaSerie,
    e: EstadoSerie,
    pos: Pair<PosEp, Boolean>?,
    elenco: List<PessoaVod>,
    fav: Boolean,
    leve: Boolean,
    deitado: Boolean,
    temporadaInicial: String?,
    aoEpisodio: (String, Episode) -> Unit,
    favoritar: () -> Unit,
    aoAtor: (PessoaVod) -> Unit,
    voltar: () -> Unit,
    abas: @Composable (Modifier) -> Unit,
) {
    val temps = e.temporadas
    // Saved across recreation and keyed by series id, so opening another series starts again from
    // temporadaInicial. Null means no season has been tapped yet.
    var sel by rememberSaveable(serie.id) { mutableStateOf(temporadaInicial) }
    // The season shown is the tapped one, else the position's, else the first. A key missing from
    // the list also falls back to the first one. Example: sel null, position "3", seasons "1" and
    // "2" give "1". The result is null only when there are no seasons.
    val atual = temps.firstOrNull { it.first == (sel ?: pos?.first?.temporada) } ?: temps.firstOrNull()
    // Loads TMDB data for the season on screen, and is called again whenever the selection changes
    // it. It gets null while there are no seasons.
    CarregarTemporadaTmdb(e, atual?.first)

    // Folha de elenco do deitado; o voltar a fecha.
    var aberto by rememberSaveable { mutableStateOf(false) }
    // Enabled only while the sheet is open, so back closes the sheet first and otherwise leaves
    // the screen as usual.
    BackHandler(aberto) { aberto = false }

    // Nulls are dropped. Only the first genre before the " · " separator is kept, so "Drama ·
    // Crime" gives "Drama". The season count is added only when at least one season exists.
    val linha = listOfNotNull(
        f.ano,
        f.generos?.substringBefore(" \u00b7 "),
        temps.size.takeIf { it > 0 }?.let { EpisodiosVod.qtdTemporadas(it) },
    )

    // The caller passes the modifier, so each layout decides the list's size. Portrait gets extra
    // bottom padding because SerieEmPe draws abas over the bottom of the screen. t falls back to
    // "" only when there is no season, and then the list is empty anyway.
    val episodios: @Composable (Modifier) -> Unit = { mod ->
        val t = atual?.first ?: ""
        LazyColumn(
            mod,
            contentPadding = PaddingValues(bottom = if (deitado) 16.dp else 78.dp + 24.dp),
            verticalArrangement = Arrangement.spacedBy(if (deitado) 8.dp else 10.dp),
        ) {
            // With no seasons, a single row shows the status text. It passes a null position, so
            // it can only read retry, loading or no episodes.
            if (temps.isEmpty()) {
                item("estado") {
                    Text(
                        rotuloAssistir(e, null),
                        Modifier.padding(horizontal = if (deitado) 0.dp else 18.dp, vertical = 12.dp),
                        color = Cor.textoFraco,
                        fontSize = 13.sp,
                    )
                }
            }
            // An empty list is used when no season is selected, so itemsIndexed still runs safely.
            val lista = atual?.second ?: emptyList()
            // Rows are keyed by episode id. The shown number is the place in the list (index + 1),
            // not a field of the episode. A tap passes the season key with the episode.
            itemsIndexed(lista, key = { _, ep -> ep.id }) { index, ep ->
                Text(
                    "${index + 1}. ${ep.title}",
                    Modifier
                        .fillMaxWidth()
                        .clickable { aoEpisodio(t, ep) }
                        .padding(horizontal = if (deitado) 0.dp else 18.dp, vertical = 8.dp),
                    color = Cor.textoSuave,
                    fontSize = if (deitado) 12.sp else 14.sp,
                )
            }
        }
    }

    // The season row is also a slot, so each layout decides where it goes.
    val temporadas: @Composable () -> Unit = {
        LazyRow(
            contentPadding = PaddingValues(horizontal = if (deitado) 0.dp else 18.dp),
            horizontalArrangement = Arrangement.spacedBy(if (deitado) 6.dp else 8.dp),
        ) {
            // Chips are keyed by season key, which must be unique within the row. A tap only sets
            // sel. The highlight compares against atual, so with nothing tapped the default season
            // is the one lit.
            items(temps, key = { it.first }) { temp ->
                Text(
                    temp.first,
                    Modifier
                        .clickable { sel = temp.first }
                        .padding(horizontal = if (deitado) 10.dp else 14.dp, vertical = 6.dp),
                    color = if (temp.first == atual?.first) Cor.ciano else Cor.textoSuave,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    // The Box lets the landscape cast sheet sit on top of the layout.
    Box(Modifier.fillMaxSize()) {
        if (deitado) {
            // Landscape gets the cast list, favourites and a callback that opens the sheet. It
            // gets no tab bar.
            SerieDeitado(
                f, e, pos, linha, elenco, fav, leve, favoritar, aoEpisodio, voltar,
                { aberto = true }, temporadas, episodios,
            )
        } else {
            // Portrait gets the tab bar but no cast or favourite button.
            SerieEmPe(f, e, pos, linha, leve, aoEpisodio, voltar, temporadas, episodios, abas)
        }
        if (deitado) {
            // Drawn last so it covers the layout, anchored to the bottom. It opens from aberto and
            // closes through its callback or the back handler above.
            FolhaElencoCel(
                aberto, elenco, 6, 70.dp, aoAtor, { aberto = false }, leve,
                Modifier.align(Alignment.BottomCenter), 44.dp, 16.dp, 20.dp,
            )
        }
    }
}

/** Celular em pé: arte no topo, título, linha de dados e assistir; abaixo temporadas e episódios. */
@Composable
private fun SerieEmPe(
    f: FichaSerie,
    e: EstadoSerie,
    pos: Pair<PosEp, Boolean>?,
    linha: List<String>,
    leve: Boolean,
    aoEpisodio: (String, Episode) -> Unit,
    voltar: () -> Unit,
    temporadas: @Composable () -> Unit,
    episodios: @Composable (Modifier) -> Unit,
    abas: @Composable (Modifier) -> Unit,
) {
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth()) {
                // The art is 300.dp tall. The veil below starts at 150.dp and is 160.dp high, so
                // it covers the lower half of the art and 10.dp beyond it.
                ArteFundo(f.fundo, Modifier.fillMaxWidth().height(300.dp), leve)
                Box(
                    Modifier.padding(top = 150.dp).fillMaxWidth().height(160.dp).veuVertical(
                        0f to 0f, 0.85f to 1f, 1f to 1f,
                    )
                )
                // Starts at 186.dp, so the label, title and button overlap the veiled lower part
                // of the art.
                Column(Modifier.padding(start = 18.dp, end = 18.dp, top = 186.dp)) {
                    Text(stringResource(R.string.serie_detalhe_serie), color = Cor.rotulo, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.8.sp)
                    TituloVod(
                        f.titulo, f.logo, 46.sp, 80.dp, Modifier.padding(bottom = 6.dp, top = 2.dp),
                        EstiloTitulo.CIANO,
                    )
                    // Null when there is no relevance, and then only the data line is written.
                    val relTxt = f.relev?.let { stringResource(R.string.componentes_vod_relevante, it) }
                    // Builds "relevance · a · b" with the relevance styled. Example: relevance set
                    // and line ["2019", "Drama"] give "<relevance> · 2019 · Drama". Without
                    // relevance it is "2019 · Drama". With neither, the text is empty.
                    val meta = androidx.compose.ui.text.buildAnnotatedString {
                        if (relTxt != null) {
                            withStyle(SpanStyle(color = Cor.ciano, fontWeight = FontWeight.ExtraBold)) { append(relTxt) }
                            // The separator after the relevance is added only when something
                            // follows it.
                            if (linha.isNotEmpty()) append(" \u00b7 ")
                        }
                        append(linha.joinToString(" \u00b7 "))
                    }
                    Text(meta, color = Cor.textoSuave, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                    // The portrait watch button uses the full width.
                    BotaoVod(
                        rotuloAssistir(e, pos), acaoAssistir(e, pos, aoEpisodio),
                        Modifier.padding(top = 14.dp).fillMaxWidth(),
                        TipoBotaoVod.CIANO, Icons.Filled.PlayArrow, 16.sp, 13.dp, 13.dp,
                    )
                }
            }
            Box(Modifier.padding(top = 18.dp, bottom = 12.dp)) { temporadas() }
            // The weight gives the episode list all the height left under the header and the
            // season row, so only the list scrolls.
            episodios(Modifier.weight(1f).fillMaxWidth())
        }
        // Placed after the Column so it draws on top of the art.
        BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.serie_detalhe_voltar_2), voltar,
            Modifier.padding(start = 14.dp, top = 48.dp), tamanho = 40.dp,
            fundo = Cor.fundo.copy(alpha = 0.7f), tamanhoIcone = 18.dp)
        // Drawn last, at the bottom, over the episode list. This is why the list keeps extra
        // bottom padding in portrait.
        abas(Modifier.align(Alignment.BottomCenter))
    }
}

/** Celular deitado: arte + informações à esquerda (rolantes), temporadas e episódios à direita. */
@Composable
private fun SerieDeitado(
    f: FichaSerie,
    e: EstadoSerie,
    pos: Pair<PosEp, Boolean>?,
    linha: List<String>,
    elenco: List<PessoaVod>,
    fav: Boolean,
    leve: Boolean,
    favoritar: () -> Unit,
    aoEpisodio: (String, Episode) -> Unit,
    voltar: () -> Unit,
    abrirElenco: () -> Unit,
    temporadas: @Composable () -> Unit,
    episodios: @Composable (Modifier) -> Unit,
) {
    Row(Modifier.fillMaxSize().background(Cor.fundo)) {
        // The left pane is a fixed 520.dp wide. The art fills it and the veil darkens it for the
        // text.
        Box(Modifier.width(520.dp).fillMaxHeight()) {
            ArteFundo(f.fundo, Modifier.fillMaxSize(), leve)
            Box(
                Modifier.fillMaxSize().veuHorizontal(
                    0f to 0.85f, 0.7f to 0.3f, 1f to 1f,
                )
            )
            // The info column is 424.dp wide and scrolls on its own, so a long synopsis or cast
            // list never pushes the episode side.
            Column(
                Modifier
                    .fillMaxHeight()
                    .width(424.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 44.dp, top = 16.dp, bottom = 16.dp)
            ) {
                Text(
                    stringResource(R.string.serie_detalhe_voltar), Modifier.clickable(onClick = voltar),
                    color = Cor.textoSuave, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
                Text(
                    stringResource(R.string.serie_detalhe_serie), Modifier.padding(top = 10.dp),
                    color = Cor.rotulo, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp,
                )
                TituloVod(
                    f.titulo, f.logo, 52.sp, 80.dp, Modifier.padding(bottom = 6.dp, top = 2.dp),
                    EstiloTitulo.SERIE,
                )
                // The data line uses the same year, genre and season list as portrait. The selo
                // argument is passed as null.
                LinhaMeta(f.relev, linha, null, 11.sp, Modifier, 8.dp)
                // The line limit comes from FichaVod.linhasSinopseCel with the current scale
                // percent, and longer text ends in an ellipsis.
                f.sinopse?.let { sinopse ->
                    Text(
                        sinopse, Modifier.padding(top = 6.dp, bottom = 10.dp),
                        color = Cor.textoSuave, fontSize = 11.sp, lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = FichaVod.linhasSinopseCel(true, LocalEscala.current.pct),
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BotaoVod(
                        rotuloAssistir(e, pos), acaoAssistir(e, pos, aoEpisodio),
                        leadingIcon = Icons.Filled.PlayArrow, tamanhoTexto = 13.sp,
                        padH = 16.dp, padV = 9.dp, espacoIcone = 8.dp,
                    )
                    // The favourite heart is smaller here, at 36.dp.
                    BotaoCoracao(fav, favoritar, 36.dp)
                }
                // Hidden when there is no cast. Tapping it calls abrirElenco, which opens the
                // sheet that SerieCel draws over the layout.
                if (elenco.isNotEmpty()) {
                    ElencoCompacto(
                        elenco, 26.dp, 8.dp, 11.sp, abrirElenco,
                        Modifier.padding(top = 14.dp), 2, null, 8.dp,
                    )
                }
            }
        }
        // The right column takes all the width left after the fixed left pane.
        Column(
            Modifier.weight(1f).fillMaxHeight().padding(top = 14.dp, end = 44.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            temporadas()
            // The season row keeps its natural height, and the weight gives the episode list the
            // rest.
            episodios(Modifier.weight(1f).fillMaxWidth())
        }
    }
}
