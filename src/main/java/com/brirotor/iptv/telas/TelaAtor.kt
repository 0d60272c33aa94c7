/*
 * Builds the actor screen: it looks up the actor's details by name, then finds which of the
 * profile's catalog works feature that actor, and lets the user filter them by tab. TelaAtor owns
 * all loading state and derives the filtered works, the info line, the bio and the empty-state
 * message. It then hands identical arguments to one of three layouts chosen by Familia: TV, phone
 * landscape or phone portrait. Each layout shows a loading indicator, an empty message or a grid
 * of CapaObra covers, in that priority order.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.telas.vod.EstilosCapa
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.esconderAdulto
import com.brirotor.iptv.dados.ObraAtor
import com.brirotor.iptv.dados.PaginaAtor
import com.brirotor.iptv.dados.PessoaVod
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.AbaAtor
import com.brirotor.iptv.telas.comum.AtorVod
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.telas.pecas.fundoRadial
import com.brirotor.iptv.telas.vod.CapaVod
import com.brirotor.iptv.telas.vod.EstiloCapa
import com.brirotor.iptv.telas.vod.FotoPessoa
import com.brirotor.iptv.telas.vod.MensagemVod
import com.brirotor.iptv.telas.vod.anelFoco
import com.brirotor.iptv.telas.vod.folga
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.LocalModoLeve

import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

// Tela do ator: so o que ha na lista do perfil, separado por abas. A familia escolhe o desenho.

private val FOLGA = 8.dp

/**
 * Border colour for the small back button in both phone layouts; internal, so other screens in the
 * module can reuse it.
 */
internal val BORDA_VOLTAR_CEL = Color(0x40AFC6E6)

/** Tela do ator: dados do TMDB e as obras dele na lista do perfil. Apos 30 s ainda
 *  carregando, o texto de espera muda. */
@Composable
fun TelaAtor(
    familia: Familia,
    xtream: Profile,
    nome: String,
    aoAbrir: (Item) -> Unit,
    voltar: () -> Unit,
) {
    // The light-mode flag is passed down to every photo and cover the layouts draw.
    val leve = LocalModoLeve.current
    // Escala que esconde sinopse esconde a bio tambem.
    val semBio = LocalEscala.current.escondeSinopse
    val ctx = LocalContext.current
    // Keyed on nome, so a new actor name resets this to null. Null means nothing has come back
    // yet, and it counts as loading.
    var pagina by remember(nome) { mutableStateOf<PaginaAtor?>(null) }
    // Saveable and not keyed on nome, so the chosen tab survives configuration changes and carries
    // over when a different actor is opened.
    var aba by rememberSaveable { mutableStateOf(AbaAtor.TUDO) }
    // Needed apart from pagina because pagina is first set with an empty works list while the
    // catalog search is still running. Without this flag, that interim empty list would show the
    // empty message.
    var obrasProntas by remember(nome) { mutableStateOf(false) }
    // Stays 0 until the 30-second timer below fires. It then flips the loading text to the
    // longer-wait wording.
    var esperaMs by remember(nome) { mutableStateOf(0L) }
    LaunchedEffect(nome) {
        // Cancellation is rethrown so that leaving the screen or changing nome stops the effect
        // instead of being read as a failed lookup. Any other exception becomes null.
        val tmdb = try {
            CatalogoVod.atorTmdb(nome)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Null covers both a lookup with no result and a thrown error. Both end loading with no
        // actor, which selects the no-information message.
        if (tmdb == null) {
            // Sem resposta do TMDB: pagina vazia e fim da espera.
            pagina = PaginaAtor(null, emptyList())
            obrasProntas = true
            return@LaunchedEffect
        }
        // TMDB respondeu: mostra o ator enquanto as obras ainda chegam.
        pagina = PaginaAtor(tmdb.first, emptyList())
        // An empty second half of the result skips the catalog call entirely. That yields an actor
        // with no works instead of a request.
        val obras = if (tmdb.second.isEmpty()) emptyList()
        else try {
            CatalogoVod.obrasDoAtor(xtream, tmdb.second)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        // Works are written before the ready flag, so once loading ends the page already holds the
        // final list.
        pagina = PaginaAtor(tmdb.first, obras)
        obrasProntas = true
    }
    // A separate effect so the timer runs alongside the lookup. It is keyed on nome, so each new
    // actor gets a fresh 30 seconds, and it keeps running even after loading finishes.
    LaunchedEffect(nome) {
        delay(30_000)
        esperaMs = 30_000
    }
    // Carregando ate as obras chegarem, nao so ate o TMDB responder.
    val carregando = pagina == null || !obrasProntas
    // AtorVod.aindaProcurando combines the elapsed wait with the loading flag to choose between
    // the two loading strings.
    val aindaCalculando = AtorVod.aindaProcurando(esperaMs, carregando)
    val textoCarregando = stringResource(
        if (aindaCalculando) R.string.ator_ainda_procurando else R.string.ator_procurando_na_sua_lista
    )
    // O corte de adultos que vale no resto do app vale aqui tambem.
    val travado = esconderAdulto(ctx)
    // Recomputed only when the page, the tab or the adult lock changes. The tab filter runs first,
    // then any work whose group AdultGate marks as adult is dropped while the lock is on.
    val obras = remember(pagina, aba, travado) {
        AtorVod.filtrar(pagina?.obras ?: emptyList(), aba)
            .filter { !(travado && AdultGate.isAdult(it.item.group)) }
    }
    val ator = pagina?.ator
    // An empty string when there is no actor, so the layouts just skip the line. The TV flag lets
    // AtorVod build a different line for TV.
    val linha = ator?.let { AtorVod.linhaPessoa(it, familia == Familia.TV) }.orEmpty()
    val bio = if (semBio) null else ator?.bio
    // The name is always present even without lookup data. The photo is then null and FotoPessoa
    // gets no image.
    val pessoa = PessoaVod(nome, ator?.foto)
    // Null while loading. With no actor data the message is the no-information one. With actor
    // data but zero filtered works it is the nothing-in-your-list one, which also covers a tab or
    // adult lock that empties the list.
    val vazio = when {
        carregando -> null
        pagina?.ator == null -> stringResource(R.string.ator_sem_informacao, nome)
        else -> stringResource(R.string.ator_nada_na_lista, nome)
    }
    // All three layouts take the same arguments in the same order, and the tab setter writes
    // straight back into the saveable aba.
    when (familia) {
        Familia.TV -> AtorTv(nome, pessoa, linha, bio, obras, aba, { aba = it }, vazio, carregando, textoCarregando, leve, aoAbrir, voltar)
        Familia.CEL_DEITADO -> AtorCelDeitado(nome, pessoa, linha, bio, obras, aba, { aba = it }, vazio, carregando, textoCarregando, leve, aoAbrir, voltar)
        Familia.CEL_EM_PE -> AtorCelEmPe(nome, pessoa, linha, bio, obras, aba, { aba = it }, vazio, carregando, textoCarregando, leve, aoAbrir, voltar)
    }
}

/** Seletora de abas da lista do ator. */
@Composable
private fun Abas(aba: AbaAtor, mudar: (AbaAtor) -> Unit, fonte: TextUnit, h: Dp, v: Dp) {
    // TV passes 13.sp and gets 10dp gaps, while the phones pass 12.sp and get 6dp. The horizontal
    // scroll keeps every pill on one line on narrow screens.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(if (fonte.value >= 13) 10.dp else 6.dp), verticalAlignment = Alignment.Top) {
        // The pill order follows the declaration order of AbaAtor.
        AbaAtor.entries.forEach { opcao ->
            Pilula(opcao.rotulo, ativa = opcao == aba, aoClicar = { mudar(opcao) }, tamanho = fonte, preenchimento = folga(h, v))
        }
    }
}

/** Titulo da tela; as abas ou dividem a linha ou descem embaixo, por [AtorVod.tituloEmLinhaPropria]. */
@Composable
private fun TituloEAbas(titulo: String, fonte: TextUnit, aba: AbaAtor, mudar: (AbaAtor) -> Unit, deitado: Boolean) {
    // A lambda, so the same title text can take fillMaxWidth when stacked and weight(1f) when it
    // shares a row.
    val texto: @Composable (Modifier) -> Unit = { mod ->
        Text(titulo, mod, fontSize = fonte, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    // AtorVod decides from the current scale percentage and orientation whether the tabs move
    // below the title.
    if (AtorVod.tituloEmLinhaPropria(LocalEscala.current.pct, deitado)) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            texto(Modifier.fillMaxWidth())
            Abas(aba, mudar, 12.sp, 14.dp, 6.dp)
        }
    } else {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Weight lets a long title shrink and end in an ellipsis rather than push the tabs off
            // the row.
            texto(Modifier.weight(1f))
            Abas(aba, mudar, 12.sp, 14.dp, 6.dp)
        }
    }
}

/** Capa de uma obra na lista do ator; subtitulo em branco nao aparece. */
@Composable
internal fun CapaObra(o: ObraAtor, estilo: EstiloCapa, leve: Boolean, aoAbrir: (Item) -> Unit, modifier: Modifier = Modifier) = CapaVod(
    o.item, estilo, { aoAbrir(o.item) }, modifier,
    tipoContent = AtorVod.tipo(o.item), subLabel = AtorVod.linha(o)?.takeIf { it.isNotBlank() },
)

/** TV: foto, nome e bio a esquerda; titulo, abas e grade de 5 colunas a direita. */
@Composable
private fun AtorTv(
    nome: String, pessoa: PessoaVod, linha: String, bio: String?, obras: List<ObraAtor>,
    aba: AbaAtor, mudar: (AbaAtor) -> Unit, vazio: String?, carregando: Boolean, textoCarregando: String,
    leve: Boolean, aoAbrir: (Item) -> Unit, voltar: () -> Unit,
) {
    // Attached only to the first cover. Focus lands there once the works are shown.
    val focoPrimeira = remember { FocusRequester() }
    // Fallback target for initial focus when there are no works to focus.
    val focoAbas = remember { FocusRequester() }
    // Not keyed on anything, so initial focus is requested once for the life of this layout, not
    // on every loading toggle.
    var focoInicialFeito by remember { mutableStateOf(false) }

    // Reruns whenever carregando flips. AtorVod.pedeFocoInicial lets it through only once,
    // presumably after loading ends.
    LaunchedEffect(carregando) {
        if (!AtorVod.pedeFocoInicial(focoInicialFeito, carregando)) return@LaunchedEffect
        focoInicialFeito = true
        // Foco inicial uma vez so: na primeira obra, ou nas abas se nao houver obras.
        delay(80)
        // requestFocus throws if its requester is not attached to any node yet, so a failure here
        // is swallowed instead of crashing.
        runCatching {
            // obras is the list captured when this effect started, which matches what the when
            // below draws for the same carregando value.
            if (obras.isNotEmpty()) focoPrimeira.requestFocus() else focoAbas.requestFocus()
        }
    }

    // Coluna esquerda = foto + bio abaixo.
    val LARG_INFO = 300.dp
    // The back button and info column are placed with fixed offsets inside this box, while the
    // right column fills it with a 420dp start inset.
    Box(Modifier.fillMaxSize().fundoRadial(0.20f, -0.10f), contentAlignment = Alignment.TopStart) {
        BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.ator_voltar), voltar, Modifier.offset(x = 40.dp, y = 26.dp), tamanho = 46.dp, fundo = Color(0x1FF1F6FF), borda = Cor.linha)
        Column(
            Modifier.offset(x = 70.dp, y = 90.dp).width(LARG_INFO),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            FotoPessoa(
                pessoa, 200.dp,
                Modifier.anelFoco(100.dp, 4.dp, Cor.texto.copy(alpha = 0.85f)),
                leve = leve,
            )
            Text(nome, Modifier.padding(top = 8.dp), fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
            if (linha.isNotEmpty()) Text(linha, color = Cor.textoSuave, fontSize = 14.sp, textAlign = TextAlign.Center)
            bio?.let { Text(it, Modifier.padding(top = 6.dp), color = Cor.textoSuave, fontSize = 14.sp, lineHeight = 21.7.sp, maxLines = 5, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center) }
        }
        // Coluna direita: titulo, abas e grade. O recuo tira FOLGA das bordas porque a grade
        // devolve esse espaco por dentro.
        Column(
            Modifier.fillMaxSize().padding(start = 420.dp - FOLGA, top = 84.dp, end = 40.dp - FOLGA),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // The row puts FOLGA back on each side so the title lines up with the covers. Its
            // bottom is 14dp minus FOLGA because the grid adds FOLGA on top, giving 14dp in total.
            Row(
                Modifier.fillMaxWidth().padding(start = FOLGA, end = FOLGA, bottom = 14.dp - FOLGA),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    stringResource(R.string.ator_na_sua_lista_com, nome), modifier = Modifier.weight(1f), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // The box carries the tab requester, so requesting focus on it moves focus into
                // the tab row.
                Box(Modifier.focusRequester(focoAbas)) {
                    Abas(aba, mudar, 13.sp, 15.dp, 7.dp)
                }
            }
            when {
                // Loading is checked first, so the empty message never flashes before the works
                // arrive.
                carregando -> CarregandoEkko(textoCarregando, Familia.TV, Modifier.fillMaxWidth().padding(top = 60.dp))
                // vazio is null only while loading, a case already handled above, so the
                // empty-string fallback only satisfies the type.
                obras.isEmpty() -> MensagemVod(vazio ?: "", Modifier.fillMaxWidth().padding(top = 60.dp))
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = FOLGA, top = FOLGA, end = FOLGA, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The key joins kind and id so two works sharing an id but differing in kind
                    // stay separate items.
                    items(obras.size, key = { obras[it].item.kind.name + obras[it].item.id }) { i ->
                        ItemObraTv(obras, leve, aoAbrir, focoPrimeira, i)
                    }
                }
            }
        }
    }
}

/** Uma capa da grade da TV; a primeira recebe o foco inicial. */
@Composable
private fun ItemObraTv(obras: List<ObraAtor>, leve: Boolean, aoAbrir: (Item) -> Unit, focoPrimeira: FocusRequester, i: Int) {
    // Only index 0 takes the focus requester, so it is attached only once the first cover has been
    // composed.
    CapaObra(obras[i], EstilosCapa.atorTv, leve, aoAbrir, if (i == 0) Modifier.focusRequester(focoPrimeira) else Modifier)
}

/** Celular em pe: cabecalho e obras numa grade so de 3 colunas. */
@Composable
private fun AtorCelEmPe(
    nome: String, pessoa: PessoaVod, linha: String, bio: String?, obras: List<ObraAtor>,
    aba: AbaAtor, mudar: (AbaAtor) -> Unit, vazio: String?, carregando: Boolean, textoCarregando: String,
    leve: Boolean, aoAbrir: (Item) -> Unit, voltar: () -> Unit,
) {
    // The header is one full-width grid item, so on a portrait phone the photo and bio scroll away
    // together with the covers.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize().fundoRadial(0.50f, -0.10f, paradaFim = 0.78f),
        contentPadding = PaddingValues(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // maxLineSpan makes the header take all three columns of its row.
        item(span = { GridItemSpan(maxLineSpan) }) { ItemCabecalhoCelEmPe(voltar, bio, aba, mudar, pessoa, leve, nome, linha) }
        when {
            // Loading and empty states are also full-width items placed under the header.
            carregando -> item(span = { GridItemSpan(maxLineSpan) }) { ItemCarregando(textoCarregando) }
            obras.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) { ItemVazio(vazio) }
            else -> items(obras.size, key = { obras[it].item.kind.name + obras[it].item.id }) { i ->
                ItemObraCelEmPe(obras, leve, aoAbrir, i)
            }
        }
    }
}

/** Cabecalho do celular em pe: voltar, foto, nome, bio e as abas. */
@Composable
private fun ItemCabecalhoCelEmPe(
    voltar: () -> Unit, bio: String?, aba: AbaAtor, mudar: (AbaAtor) -> Unit,
    pessoa: PessoaVod, leve: Boolean, nome: String, linha: String,
) {
    // Everything is centred except the back button, which sits in its own full-width box.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.fillMaxWidth()) {
            // The full-width box keeps the button at the start edge instead of centred by the
            // column.
            BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.ator_voltar), voltar, tamanho = 34.dp, fundo = Cor.fundo.copy(alpha = 0.70f), borda = BORDA_VOLTAR_CEL, tamanhoIcone = 18.dp)
        }
        FotoPessoa(pessoa, 120.dp, Modifier.anelFoco(60.dp, 3.dp, Cor.texto.copy(alpha = 0.85f)), leve = leve)
        Text(nome, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        if (linha.isNotEmpty()) Text(linha, color = Cor.textoSuave, fontSize = 12.sp, textAlign = TextAlign.Center)
        bio?.let { Text(it, color = Cor.texto.copy(alpha = 0.7f), fontSize = 12.sp, lineHeight = 17.sp, maxLines = 4, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center) }
        // Portrait passes deitado = false to the shared title-and-tabs layout decision.
        TituloEAbas(stringResource(R.string.ator_na_sua_lista_com, nome), 16.sp, aba, mudar, deitado = false)
    }
}

/**
 * The portrait loading state as one grid item, drawn with 30dp of space above it.
 */
@Composable
private fun ItemCarregando(textoCarregando: String) {
    // Familia.CEL_EM_PE tells CarregandoEkko which layout it is drawn in.
    CarregandoEkko(textoCarregando, Familia.CEL_EM_PE, Modifier.fillMaxWidth().padding(top = 30.dp))
}

/**
 * The portrait empty state as one grid item.
 */
@Composable
private fun ItemVazio(vazio: String?) {
    // Same empty-string fallback as on TV. vazio is non-null whenever this item is reached.
    MensagemVod(vazio ?: "", Modifier.fillMaxWidth().padding(top = 30.dp))
}

/**
 * A phone portrait cover with no focus requester, since only the TV layout sets initial focus.
 */
@Composable
private fun ItemObraCelEmPe(obras: List<ObraAtor>, leve: Boolean, aoAbrir: (Item) -> Unit, i: Int) {
    // The portrait and landscape phone grids share the atorCel cover style.
    CapaObra(obras[i], EstilosCapa.atorCel, leve, aoAbrir)
}

/** Celular deitado: esquerda (voltar, foto, bio) e direita (titulo, abas e grade). */
@Composable
private fun AtorCelDeitado(
    nome: String, pessoa: PessoaVod, linha: String, bio: String?, obras: List<ObraAtor>,
    aba: AbaAtor, mudar: (AbaAtor) -> Unit, vazio: String?, carregando: Boolean, textoCarregando: String,
    leve: Boolean, aoAbrir: (Item) -> Unit, voltar: () -> Unit,
) {
    // Two columns: a fixed 220dp info column and a right column that takes the remaining width.
    Row(
        Modifier.fillMaxSize().fundoRadial(0.50f, -0.10f, paradaFim = 0.78f).padding(horizontal = 44.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The info column scrolls on its own because a landscape phone may be too short for the
        // photo, name, line and bio.
        Column(
            Modifier.width(220.dp).fillMaxHeight().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // As in portrait, the box pins the back button to the start edge.
            Box(Modifier.fillMaxWidth()) {
                BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.ator_voltar), voltar, tamanho = 34.dp, fundo = Cor.fundo.copy(alpha = 0.70f), borda = BORDA_VOLTAR_CEL, tamanhoIcone = 18.dp)
            }
            // The photo is smaller than in portrait (104dp versus 120dp) to fit the shorter
            // height.
            FotoPessoa(pessoa, 104.dp, Modifier.anelFoco(52.dp, 3.dp, Cor.texto.copy(alpha = 0.85f)), leve = leve)
            Text(nome, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            if (linha.isNotEmpty()) Text(linha, color = Cor.textoSuave, fontSize = 11.sp, textAlign = TextAlign.Center)
            bio?.let { Text(it, color = Cor.texto.copy(alpha = 0.7f), fontSize = 11.sp, lineHeight = 16.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center) }
        }
        // The right column fills the space left after the 220dp info column and the 24dp gap.
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Landscape passes deitado = true, which can keep the title and tabs on one line.
            TituloEAbas(stringResource(R.string.ator_na_sua_lista_com, nome), 16.sp, aba, mudar, deitado = true)
            when {
                // The loading and empty states replace the grid under the title, just as on TV.
                carregando -> CarregandoEkko(textoCarregando, Familia.CEL_DEITADO, Modifier.fillMaxWidth().padding(top = 30.dp))
                obras.isEmpty() -> MensagemVod(vazio ?: "", Modifier.fillMaxWidth().padding(top = 30.dp))
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(6), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The key is built from kind and id, as in the other grids.
                    items(obras.size, key = { obras[it].item.kind.name + obras[it].item.id }) { i ->
                        ItemObraCelDeitado(obras, leve, aoAbrir, i)
                    }
                }
            }
        }
    }
}

/**
 * A landscape cover with no focus requester.
 */
@Composable
private fun ItemObraCelDeitado(obras: List<ObraAtor>, leve: Boolean, aoAbrir: (Item) -> Unit, i: Int) {
    // The same atorCel cover style as in portrait, here laid out in six columns.
    CapaObra(obras[i], EstilosCapa.atorCel, leve, aoAbrir)
}
