/*
 * Shows a series' seasons and episodes, with a two-column TV layout or, on every other family, the
 * phone/tablet series sheet in SerieCel. Series data, errors and retry count live in the
 * EstadoSerie from rememberEstadoSerie. rememberParaAssistir derives from it a suggested PosEp,
 * which picks the initial season and the episode to focus. On TV, a manual season choice overrides
 * that suggestion, and TMDB data is requested for the active season. The episode column shows, in
 * this order of precedence, retry on error, loading, empty, or the list.
 */
package com.brirotor.iptv.telas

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.Episode
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Meta
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.XtreamApi
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.EpisodiosVod
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.PosEp
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.telas.pecas.fundoRadial
import com.brirotor.iptv.telas.vod.EstadoSerie
import com.brirotor.iptv.telas.vod.EstiloTitulo
import com.brirotor.iptv.telas.vod.CarregarTemporadaTmdb
import com.brirotor.iptv.telas.vod.rememberEstadoSerie
import com.brirotor.iptv.telas.vod.rememberParaAssistir
import com.brirotor.iptv.telas.vod.MensagemVod
import com.brirotor.iptv.telas.vod.TituloVod
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import kotlinx.coroutines.delay

/**
 * Both paths share the same EstadoSerie and suggestion. The early return for TV keeps the
 * phone-only lookups (metadata, cast, favorite) from running on TV.
 */
@Composable
fun TelaEpisodios(
    familia: Familia,
    xtream: Profile,
    serie: Item,
    temporada: String?,
    aoEpisodio: (String, Episode) -> Unit,
    aoAtor: (String) -> Unit,
    voltar: () -> Unit,
) {
    val leve = com.brirotor.iptv.tema.LocalModoLeve.current
    val e = rememberEstadoSerie(xtream, serie)
    val pos = rememberParaAssistir(e)
    if (familia == Familia.TV) {
        // TV: temporadas e episodios lado a lado.
        EpisodiosTv(serie, e, pos, temporada, aoEpisodio, voltar, leve)
        return
    }
    // Celular/tablet: ficha da serie com temporadas e episodios embutidos.
    // Celular deitado usa a conducao de TV.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Fallback chain so the sheet can render before loading ends: loaded meta first, then meta
    // cached for this series, else an empty Meta().
    val meta = e.dados?.meta ?: CatalogoVod.metaEmCache(serie) ?: Meta()
    val serieRica = fichaSerie(serie, meta, e.ficha, com.brirotor.iptv.tema.LocalEscala.current)
    val elenco = CatalogoVod.elenco(e.ficha, meta)
    val fav = com.brirotor.iptv.FavStore.isFav(serie)
    val condu = familia == Familia.CEL_DEITADO
    // The favorite toggle needs the Context captured above, the actor callback forwards only the
    // actor's nome, and the trailing content lambda is left empty.
    SerieCel(
        serie, serieRica, e, pos, elenco, fav, leve, condu,
        temporada, aoEpisodio,
        { com.brirotor.iptv.FavStore.toggle(ctx, serie) },
        { aoAtor(it.nome) },
        voltar,
    ) {}
}

@Composable
private fun EpisodiosTv(
    serie: Item,
    e: EstadoSerie,
    pos: Pair<PosEp, Boolean>?,
    temporada: String?,
    aoEpisodio: (String, Episode) -> Unit,
    voltar: () -> Unit,
    leve: Boolean,
) {
    val temps = e.temporadas
    // Saved per series id, so it survives recreation and restarts from the temporada argument when
    // another series opens; null means no manual choice yet.
    var sel by rememberSaveable(serie.id) { mutableStateOf(temporada) }
    // Temporada ativa: a escolha manual ou a sugerida pelo "para assistir".
    val selecionada = sel ?: pos?.first?.temporada
    // An unknown season falls back to the first one. For example, selecionada "3" with seasons
    // "1","2" gives season "1". atual is null only when there are no seasons.
    val atual = temps.firstOrNull { it.first == selecionada } ?: temps.firstOrNull()
    // Asks for TMDB data of the active season only; gets null while no season exists.
    CarregarTemporadaTmdb(e, atual?.first)

    val focoEp = remember { FocusRequester() }
    val focoTemp = remember { FocusRequester() }
    val listaEps = rememberLazyListState()
    // The suggested episode counts only if it belongs to the active season. If the suggestion is
    // in season 2 and the user picks season 1, the target becomes season 1's first episode.
    val alvoId = pos?.first?.takeIf { it.temporada == atual?.first }?.episodio?.id
        ?: atual?.second?.firstOrNull()?.id

    // Foco inicial dado uma unica vez (estado nao retido).
    var focou by remember { mutableStateOf(false) }
    // Keyed by the season number, but focou blocks reruns once focus was given. Because focou is
    // set only when atual exists, a first run with no seasons still lets a later run focus when
    // seasons arrive.
    LaunchedEffect(atual?.first) {
        if (focou || atual == null) return@LaunchedEffect
        focou = true
        // Leva o episodio alvo ao inicio da lista com scrollToItem (instantaneo).
        val i = atual.second.indexOfFirst { it.id == alvoId }
        // Index 0 is already at the top, and -1 (target not in the list) skips scrolling.
        if (i > 0) listaEps.scrollToItem(i)
        kotlinx.coroutines.delay(80) // espera o item alvo ser composto antes do foco
        // requestFocus throws while its requester is not attached, for instance when the right
        // column shows a message. Focus then falls back to the active season button, and if that
        // also fails nothing is focused.
        try { focoEp.requestFocus() } catch (_: Throwable) {
        try { focoTemp.requestFocus() } catch (_: Throwable) {} }
    }

    // Fundo tematico.
    Box(Modifier.fillMaxSize().fundoRadial(0.1f, -0.1f), contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 30.dp),
            horizontalArrangement = Arrangement.spacedBy(30.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Coluna esquerda: voltar, titulo, resumo e lista de temporadas.
            Column(
                Modifier.width(230.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The back button stays first in the column, ahead of the title and season list.
                BotaoCirculo(
                    Icons.Filled.ChevronLeft, stringResource(R.string.episodios_voltar), voltar,
                    Modifier.padding(bottom = 10.dp),
                    44.dp, Color(0x1FF1F6FF), Cor.linha,
                )
                // Uses the logo from the series sheet when there is one, next to the cleaned
                // series name.
                TituloVod(
                    Formatos.tituloLimpo(serie.name), e.ficha?.logo, 56.sp, 110.dp,
                    estilo = EstiloTitulo.SERIE,
                )
                if (temps.isNotEmpty()) {
                    Text(
                        EpisodiosVod.resumo(temps),
                        color = Cor.textoSuave, fontSize = 14.sp,
                        modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
                    )
                }
                // Keys are season numbers, so they must be unique: duplicate keys make LazyColumn
                // throw.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(temps, key = { it.first }) { t ->
                        val (num, _) = t
                        val ativa = num == atual?.first
                        // The label takes both the season number and its position in temps. Only
                        // the active button carries focoTemp, which is the fallback target of the
                        // initial focus.
                        BotaoTemporada(
                            EpisodiosVod.rotuloTemporada(num, temps.indexOf(t)),
                            EpisodiosVod.qtdEpisodios(temps, num),
                            ativa,
                            aoClicar = { sel = num },
                            modifier = Modifier.then(
                                if (ativa) Modifier.focusRequester(focoTemp) else Modifier
                            ),
                        )
                    }
                }
            }

            // Coluna direita: lista de episodios (ou erro/carregando).
            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                // Order matters: the error branch fires only when no seasons were loaded, so an
                // error with data already present falls through to the list.
                when {
                    // Erro de carregamento: mensagem + "Tentar de novo" (incrementa e.tentativa).
                    e.erro && temps.isEmpty() -> MensagemVod(
                        stringResource(R.string.episodios_nao_foi_possivel_carregar_os_episodios),
                        Modifier.align(Alignment.Center),
                        stringResource(R.string.episodios_tentar_de_novo),
                        { e.tentativa++ },
                    )
                    // Placed after the error check so a failed first load shows retry instead of
                    // an endless spinner.
                    e.dados == null -> CarregandoEkko(
                        stringResource(R.string.componentes_vod_carregando),
                        Familia.TV,
                        Modifier.fillMaxSize(),
                    )
                    // Data arrived but holds no season.
                    atual == null -> MensagemVod(
                        stringResource(R.string.episodios_esta_serie_ainda_nao_tem_episodios),
                        Modifier.align(Alignment.Center),
                    )
                    else -> {
                        val eps = atual.second
                        LazyColumn(
                            state = listaEps,
                            // Folga nas pontas; o item alvo vem do scrollToItem acima.
                            contentPadding = PaddingValues(6.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // progresso spreads items from 0 to 1 by position; with 5 episodes,
                            // index 2 gives 2/4 = 0.5. A single episode gives 0/1 = 0 thanks to
                            // coerceAtLeast. The cover is recomputed only when the id or this
                            // fraction changes.
                            itemsIndexed(eps, key = { _, ep -> ep.id }) { idx, ep ->
                                val progresso = idx.toFloat() / (eps.size - 1).coerceAtLeast(1)
                                val capaEp = remember(ep.id, progresso) {
                                    EpisodiosVod.capaEpisodio(e.ficha, ep, progresso)
                                }
                                // Remembered by id only, so the watch progress from
                                // XtreamApi.progressoDe is read when the card enters composition
                                // and not refreshed while it stays composed.
                                val estado = remember(ep.id) {
                                    EpisodiosVod.formatarEpisodio(ep, XtreamApi.progressoDe(ep.id))
                                }
                                // numero is the position in the list, not an episode number from
                                // the data. The target card is both highlighted and given focoEp.
                                EpisodioCard(
                                    numero = idx + 1,
                                    titulo = Formatos.tituloLimpo(estado.titulo.ifBlank { ep.title }),
                                    duracao = estado.duracao,
                                    chip = estado.etiquetaChip,
                                    descricao = EpisodiosVod.descricaoEpisodio(ep),
                                    capa = capaEp,
                                    selecionado = ep.id == alvoId,
                                    aoClicar = { aoEpisodio(atual.first, ep) },
                                    leve = leve,
                                    modifier = Modifier.then(
                                        if (ep.id == alvoId) Modifier.focusRequester(focoEp) else Modifier
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Botao de temporada (coluna esquerda), com moldura de foco focoTv. */
@Composable
private fun BotaoTemporada(
    nome: String,
    qtd: String,
    ativa: Boolean,
    aoClicar: () -> Unit,
    modifier: Modifier,
) {
    // The same shape drives the focus frame and the clip. Background and click are applied after
    // clip so they follow the rounded corners, and padding comes last so it stays inside the
    // clickable area.
    val forma = RoundedCornerShape(12.dp)
    Column(
        modifier.fillMaxWidth().focoTv(forma).clip(forma)
            .background(if (ativa) Cor.card else Cor.card.copy(alpha = 0.35f))
            .clickable(onClick = aoClicar)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Inactive seasons dim the name to 78% opacity, and the active card gets a full-opacity
        // background.
        Text(
            nome,
            color = if (ativa) Cor.texto else Cor.texto.copy(alpha = 0.78f),
            fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
        )
        Text(
            qtd, color = Cor.texto.copy(alpha = 0.7f),
            fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp),
        )
    }
}
