@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.dados.CatalogoStreaming
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.telas.comum.ConteudoStreaming
import com.brirotor.iptv.telas.comum.ContinuarStreaming
import com.brirotor.iptv.telas.comum.FileiraStreaming
import com.brirotor.iptv.telas.comum.FormatoCartao
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.comum.GenerosStreaming
import com.brirotor.iptv.telas.comum.LogosStreaming
import com.brirotor.iptv.telas.comum.PaginaStreaming
import com.brirotor.iptv.telas.comum.Streamings
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.CartaoStreamingVisual
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.RolagemMinima
import com.brirotor.iptv.telas.pecas.contorno
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.pecas.pedirFoco
import com.brirotor.iptv.telas.pecas.rolagemComFolga
import com.brirotor.iptv.telas.pecas.rolarSemDisputa
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.pecas.CapaPoster
import com.brirotor.iptv.Watch
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.telas.pecas.tomDe
import com.brirotor.iptv.telas.vod.posterDeReserva
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.inter
import com.brirotor.iptv.tema.LocalModoLeve
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// ════════════════════════════════════════════════════════════════════════════════
//  TELA STREAMING — Catálogo de filmes e séries estilo tipo Netflix
// ════════════════════════════════════════════════════════════════════════════════

private val FundoStreaming = Color(0xFF041629)
/**
 * Same color as the background with alpha 0, so a gradient between the two only changes opacity
 * and never drifts to another hue.
 */
private val VeuTransparente = FundoStreaming.copy(alpha = 0f)
/**
 * Alpha 0xC7 is about 78% opacity, so the synopsis text lets a little of the background through.
 */
internal val TextoSinopse = Color(0xC7F1F6FF)
private val TextoLinhaDeitado = Color(0xB3F1F6FF)
/**
 * The background color at about 70% opacity (0xB3), so buttons keep the background's hue while
 * showing what lies under them.
 */
private val VidroBotao = Color(0xB3041629)
/**
 * The ranking number outline is drawn at about 55% opacity (0x8C).
 */
private val TracoNumero = Color(0x8CF1F6FF)
/**
 * About 85% opacity (0xD9), dark enough to keep the card name readable over the cover.
 */
private val VeuNomeCartao = Color(0xD9041629)

/**
 * Medidas do seletor Top 10.
 *
 * @param numeroFonte tamanho do número gigante do ranking.
 * @param capaL largura da capa do filme ou série.
 * @param capaA altura da capa do filme ou série.
 * @param espacoLinhas espaço entre uma linha e a seguinte da lista.
 * @param espacoBloco espaço entre o período e a lista.
 * @param espacoNumeroCapa espaço entre o número gigante e a capa.
 * @param espacoTipoTitulo espaço entre o nome do tipo e o nome do episódio.
 */
internal data class MedidasTopDez(
    val numeroFonte: TextUnit,
    val capaL: Dp,
    val capaA: Dp,
    val espacoLinhas: Dp,
    val espacoBloco: Dp,
    val espacoNumeroCapa: Dp,
    val espacoTipoTitulo: Dp,
    val margem: Dp = 24.dp,
    val sobrepor: Dp = 16.dp,
    val nomeLinhas: Int = 2,
)

/**
 * Covers keep a 2:3 ratio (140 by 210). The rows below read capaL and capaA from here for their
 * Top 10 size.
 */
internal val MedidasTv = MedidasTopDez(
    numeroFonte = 150.sp,
    capaL = 140.dp,
    capaA = 210.dp,
    espacoLinhas = 8.dp,
    espacoBloco = 6.dp,
    espacoNumeroCapa = 18.dp,
    espacoTipoTitulo = 24.dp
)

/**
 * Same 2:3 cover ratio as on TV (100 by 150).
 */
private val MedidasEmPe = MedidasTopDez(
    numeroFonte = 96.sp,
    capaL = 100.dp,
    capaA = 150.dp,
    espacoLinhas = 7.dp,
    espacoBloco = 2.dp,
    espacoNumeroCapa = 12.dp,
    espacoTipoTitulo = 6.dp
)

/**
 * 84 by 126 keeps the 2:3 cover ratio.
 */
private val MedidasDeitado = MedidasTopDez(
    numeroFonte = 84.sp,
    capaL = 84.dp,
    capaA = 126.dp,
    espacoLinhas = 7.dp,
    espacoBloco = 2.dp,
    espacoNumeroCapa = 10.dp,
    espacoTipoTitulo = 16.dp
)

/**
 * Progress track: white at 35% opacity, the value CapaPaisagem, its only user, was drawn with.
 */
private val TrilhoProgresso = Color.White.copy(alpha = 0.35f)

/**
 * Medidas das fileiras de capas (Filmes, Séries e cada categoria).
 *
 * @param fonteTitulo tamanho das letras do título da fileira.
 * @param tituloEspaco espaço entre o título e as capas.
 * @param cartaoLargura largura de cada capa.
 * @param cartaoAltura altura de cada capa.
 * @param cartaoRaio canto arredondado da capa.
 * @param cartaoEspaco espaço entre uma capa e a seguinte.
 * @param fonteNome tamanho das letras do nome do filme ou série.
 * @param nomeAltura altura da área que segura as letras do nome.
 */
internal data class MedidasFileiras(
    val fonteTitulo: TextUnit,
    val pesoTitulo: FontWeight,
    val tituloEspaco: Dp,
    val cartaoLargura: Dp,
    val cartaoAltura: Dp,
    val cartaoRaio: Dp,
    val cartaoEspaco: Dp,
    val nomeEspacoCapa: Dp,
    val nomeAltura: Dp,
    val nomeLinhaAltura: Dp,
    val fonteNome: TextUnit,
    val espacoAntesFileira: Dp,
    val topDezLargura: Dp,
    val topDezAltura: Dp,
    val margem: Dp = 24.dp,
    val fim: Dp = 48.dp,
    val iconeGen: Dp = 14.dp,
)

/**
 * Must stay below MedidasTv. Top-level vals in a file are set up in source order, and moving this
 * above would read MedidasTv before it is set. Cards are about 16:9 (228 by 128).
 */
internal val MedidasFileirasTv = MedidasFileiras(
    fonteTitulo = 22.sp,
    pesoTitulo = FontWeight.ExtraBold,
    tituloEspaco = 24.dp,
    cartaoLargura = 228.dp,
    cartaoAltura = 128.dp,
    cartaoRaio = 12.dp,
    cartaoEspaco = 22.dp,
    nomeEspacoCapa = 10.dp,
    nomeAltura = 200.dp,
    nomeLinhaAltura = 96.dp,
    fonteNome = 18.sp,
    espacoAntesFileira = 48.dp,
    topDezLargura = MedidasTv.capaL,
    topDezAltura = MedidasTv.capaA
)

/**
 * Must stay below MedidasEmPe for the same order reason. 170 by 96 is about 16:9.
 */
private val MedidasFileirasEmPe = MedidasFileiras(
    fonteTitulo = 18.sp,
    pesoTitulo = FontWeight.ExtraBold,
    tituloEspaco = 18.dp,
    cartaoLargura = 170.dp,
    cartaoAltura = 96.dp,
    cartaoRaio = 10.dp,
    cartaoEspaco = 22.dp,
    nomeEspacoCapa = 8.dp,
    nomeAltura = 150.dp,
    nomeLinhaAltura = 76.dp,
    fonteNome = 15.sp,
    espacoAntesFileira = 40.dp,
    topDezLargura = MedidasEmPe.capaL,
    topDezAltura = MedidasEmPe.capaA
)

/**
 * Must stay below MedidasDeitado for the same order reason.
 */
private val MedidasFileirasDeitado = MedidasFileiras(
    fonteTitulo = 15.sp,
    pesoTitulo = FontWeight.Bold,
    tituloEspaco = 16.dp,
    cartaoLargura = 150.dp,
    cartaoAltura = 84.dp,
    cartaoRaio = 10.dp,
    cartaoEspaco = 20.dp,
    nomeEspacoCapa = 6.dp,
    nomeAltura = 140.dp,
    nomeLinhaAltura = 70.dp,
    fonteNome = 14.sp,
    espacoAntesFileira = 36.dp,
    topDezLargura = MedidasDeitado.capaL,
    topDezAltura = MedidasDeitado.capaA
)

// Tela de um streaming; o layout muda pela família do aparelho
// (TV, celular em pé, celular deitado).

@Composable
fun TelaStreaming(
    familia: Familia,
    xtream: Profile,
    nome: String,
    chaves: List<String>,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
) {
    val conteudo = rememberNaTela("conteudo") { mutableStateOf<ConteudoStreaming?>(null) }
    LaunchedEffect(chaves) {
        // The content is kept with the screen and fetched only while it is null, so coming back
        // does not fetch again, even with different keys.
        if (conteudo.value == null)
            conteudo.value = CatalogoStreaming.conteudo(xtream, chaves)
    }
    val cont = conteudo.value
    // Gêneros só são carregados se ainda não houver; em erro fica a lista vazia.
    val generos = rememberNaTela("generos") { mutableStateOf<List<GeneroStreaming>?>(null) }
    // Keyed on cont so this runs again once the content arrives.
    LaunchedEffect(cont) {
        val c = conteudo.value ?: return@LaunchedEffect
        if (generos.value == null)
            generos.value = try {
                CatalogoStreaming.generos(xtream, nome, chaves, c).lista
            } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
    }
    // "Continuar assistindo": recalculado a cada mudança no ProgressStore.
    val continuar by produceState(emptyList<ContinuarStreaming>(), cont) {
        val c = conteudo.value ?: return@produceState
        // collectLatest drops a calculation still running when the progress changes again. The
        // list copy gives each pass a fixed snapshot.
        snapshotFlow { ProgressStore.items.toList() }.collectLatest { snap ->
            value = atualizarContinuar(this, c, nome, snap)
        }
    }

    // Seleção salva com rememberSaveable.
    var selecionado by rememberSaveable { mutableIntStateOf(0) }
    val top10 = cont?.top10.orEmpty()
    // The saved index can point past the end when the top 10 list is shorter or not loaded yet, so
    // it falls back to 0. With an empty list, atual is null.
    val sel0 = selecionado.takeIf { it in top10.indices } ?: 0
    val atual = top10.getOrNull(sel0)

    // Destaque do item selecionado; se já houver um, espera 300 ms antes de trocar.
    val destaque = rememberNaTela("destaque") { mutableStateOf<Destaque?>(null) }
    LaunchedEffect(atual) {
        atual ?: return@LaunchedEffect
        // Skips the reload when the loaded highlight already belongs to the current item, such as
        // when returning to the screen.
        if (destaque.value?.item == atual) return@LaunchedEffect
        // The 300 ms wait only applies once something is already shown. Because the effect
        // restarts whenever the selection changes, fast scrolling cancels the pending wait and
        // only the item the user stops on gets loaded.
        if (destaque.value != null) delay(300)
        destaque.value = CatalogoDestaque.carregar(xtream, atual)
    }

    val abrirGenero: (GeneroStreaming) -> Unit = { g -> ir(Tela.GeneroStreaming(nome, chaves, g.nome)) }

    // Série abre o detalhe da série; o resto, o detalhe do filme.
    val abrir: (Item) -> Unit = { item ->
        ir(if (item.kind == Kind.SERIES) Tela.SerieDetalhe(item) else Tela.FilmeDetalhe(item))
    }

    // No celular, tocar no item já selecionado abre; em outro item, só seleciona.
    val tocarCel: (Int) -> Unit = { i ->
        if (i == sel0) top10.getOrNull(i)?.let(abrir) else selecionado = i
    }

    // Cores da página derivadas do streaming escolhido.
    val cores = Streamings.coresDaPagina(nome, FundoStreaming.toArgb())
    val p = EstadoStreaming(
        xtream = xtream,
        nome = nome,
        cor = Streamings.corDe(nome),
        simbolo = LogosStreaming.simboloDe(nome) ?: LogosStreaming.logoDe(nome),
        fundo = Color(cores.fundo),
        centro = cores.centro?.let { Color(it) },
        arte = Color(cores.arte),
        conteudo = conteudo.value,
        destaque = destaque.value?.takeIf { it.item == atual }
            ?: atual?.let(CatalogoDestaque::provisorio),
        sel = sel0,
        continuar = continuar,
        generos = generos.value,
        categoria = Streamings.coresCategoria(nome)?.let { (a, b) -> listOf(Color(a), Color(b)) },
    )

    when (familia) {
        // On TV, focus selects directly, while on the phone a tap goes through tocarCel.
        Familia.TV -> StreamingTv(p, { selecionado = it }, abrir, abrirGenero, ir, voltar)
        Familia.CEL_EM_PE -> StreamingEmPe(p, tocarCel, abrir, abrirGenero, ir, voltar)
        Familia.CEL_DEITADO -> StreamingDeitado(p, tocarCel, abrir, abrirGenero, voltar)
    }
}

@Composable
private fun StreamingTv(e: EstadoStreaming, aoEscolher: (Int) -> Unit, abrir: (Item) -> Unit,
                        abrirGenero: (GeneroStreaming) -> Unit, ir: (Tela) -> Unit, voltar: () -> Unit) {
    val escala = LocalEscala.current
    val foco = remember { FocusRequester() }
    val focoVoltar = remember { FocusRequester() }
    // Kept per screen under the key "foco", so the last focused card survives leaving the screen
    // and coming back.
    val memoria = rememberNaTela("foco") { MemoriaFoco() }

    val conteudo = e.conteudo
    val top = conteudo?.top10.orEmpty()
    // The key is the boolean rather than the list, so focus is restored once when the Top 10 first
    // appears, not on every list change; it stays idle while the list is empty.
    LaunchedEffect(top.isNotEmpty()) { if (top.isNotEmpty()) memoria.devolver(foco) }
    // Conteúdo carregado mas sem Top 10: o foco vai para o botão de voltar.
    val semConteudo = e.conteudo != null && top.isEmpty()
    LaunchedEffect(semConteudo) { if (semConteudo) focoVoltar.pedirFoco() }

    val barra = 72.dp.esc()
    val escopo = rememberCoroutineScope()
    val rolagem = rememberScrollState()
    // Height of the visible area in pixels, updated on resize; zero until the first layout, so
    // scroll math using it is only exact after that.
    val alturaArea = remember { mutableIntStateOf(0) }
    // Rola a coluna para mostrar a linha com o topo e a altura informados.
    val rolarPara: (Int, Int) -> Unit = remember(escopo, rolagem) {
        { topo, alturaLinha ->
            escopo.launch { rolarSemDisputa(rolagem, Inicio.rolagemNovos(topo, alturaLinha, alturaArea.intValue)) }
        }
    }
    // Top position and height of the Top 10 row, filled in by the content and used to scroll that
    // row into view.
    val topoTop = remember { mutableIntStateOf(0) }
    val alturaTop = remember { mutableIntStateOf(0) }
    // Captured outside the provider below, so the inner column can hand back the default spec
    // while the outer scroll uses the minimal one.
    val especPadrao = LocalBringIntoViewSpec.current
    Box(Modifier.fillMaxSize().background(e.fundo), contentAlignment = Alignment.TopStart) {
      // Coluna rolável do conteúdo, com rolagem mínima ao trazer o foco à vista.
      CompositionLocalProvider(LocalBringIntoViewSpec provides RolagemMinima) {
      Column(Modifier.padding(start = barra).fillMaxSize()
        .onSizeChanged { alturaArea.intValue = it.height }
        .verticalScroll(rolagem),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Reabilita o bringIntoView padrão DENTRO da Column rolável.
        // Called directly: as a lambda value its lowered invoke is missing at run time.
        CompositionLocalProvider(LocalBringIntoViewSpec provides especPadrao,
            content = { ConteudoStreamingTv(e, abrir, abrirGenero, memoria, rolarPara, escala,
                topoTop, alturaTop, top, aoEscolher, escopo, rolagem, foco, alturaArea).invoke() })
      }
      }
      // This bar is drawn after the scrolling column, so it sits on top of the content's left
      // edge; the column's start padding of the same width keeps cards from hiding under it.
      Column(Modifier.width(barra).fillMaxHeight().background(e.barra)
        .padding(top = 22.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
          CartaoStreamingVisual(e.nome, e.cor, 52.dp, 52.dp, 9.sp.semEscala(), cantos = 12.dp, logo = e.simbolo,
              encher = true)
          BotaoCirculo(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.streaming_voltar), voltar,
              Modifier.focusRequester(focoVoltar), tamanhoIcone = 18.dp)
          BotaoCirculo(Icons.Filled.Search, stringResource(R.string.streaming_buscar_neste_streaming),
              remember(ir) { { ir(Tela.Busca()) } }, Modifier.lembrarFoco(memoria, "buscar"), tamanhoIcone = 18.dp)
      }
    }
}

// Mede o conteúdo e o centraliza verticalmente numa caixa da altura de uma linha de texto.
private fun Modifier.caixaDeLinha(altura: TextUnit) = layout { medida, restricoes ->
    val p = medida.measure(restricoes)
    // The box height is the font size turned to pixels, so the number takes the height of one line
    // whatever it measures. If the text is taller, the offset goes negative and it overflows
    // equally above and below.
    val h = altura.toPx().roundToInt()
    layout(p.width, h) { p.place(0, (h - p.height) / 2) }
}


@Composable
internal fun TopDez(
    itens: List<Item>,
    sel: Int,
    m: MedidasTopDez,
    nomeDentro: Boolean,
    aoFocar: (Int) -> Unit,
    aoTocar: (Int) -> Unit,
    foco: FocusRequester,
    memoria: MemoriaFoco? = null,
) {
    val densidade = LocalDensity.current
    val traco = with(densidade) { 2.dp.toPx() }
    // The font size comes out of semEscala, so the number's width stays in step with the fixed
    // margins worked out in px.
    val n = m.numeroFonte.semEscala()
    val estiloNumero = TextStyle(
        color = TracoNumero,
        fontSize = n,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = inter,
        drawStyle = Stroke(traco),
    )
    val medidor = rememberTextMeasurer()
    // Measures every rank label from 1 to the item count and keeps the widest, so the scroll
    // margin fits the longest number. With an empty list it still measures "1".
    val numeroMaisLargo =
        remember(itens.size, estiloNumero, densidade) {
            (1..maxOf(itens.size, 1)).maxOf { medidor.measure(it.toString(), estiloNumero).size.width }
        }
    // Folga mantida depois do último item ao rolar.
    val fimFileira = 24.dp
    // Rebuilt only when the widest number, the density or the measurements change; otherwise the
    // scroll spec keeps its identity across recompositions.
    val rolagem =
        remember(numeroMaisLargo, densidade, m) {
            // The starting margin is the row padding plus the widest number minus the overlap, so
            // a focused poster scrolls to a spot where its number is still fully visible. Example:
            // a 24dp margin, a 60px number and a 16dp overlap at density 2 give 48 + 60 − 32 =
            // 76px.
            rolagemComFolga(
                inicio = with(densidade) { (m.margem.toPx() + numeroMaisLargo - m.sobrepor.toPx()) },
                fim = with(densidade) { fimFileira.toPx() },
            )
        }
    // Every bring-into-view request from a focused item in this row goes through the spec with the
    // margins, instead of the default.
    CompositionLocalProvider(LocalBringIntoViewSpec provides rolagem) {
        LazyRow(
            contentPadding = PaddingValues(start = m.margem, top = 6.dp, end = fimFileira, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(m.espacoLinhas),
        ) {
            // The key joins the kind with the id, so items of different kinds that share an id do
            // not collide. Two items with the same kind and id in the list would repeat a key.
            itemsIndexed(itens, key = { _, f -> f.kind.name + f.id }) { i, item ->
                val origem = i + 1
                Row(verticalAlignment = Alignment.Bottom) {
                    BasicText(
                        "$origem",
                        style = estiloNumero,
                        maxLines = 1,
                        modifier = Modifier.caixaDeLinha(n),
                    )
                    // O cartaz avança sobre o número em m.sobrepor.
                    Box(
                        modifier =
                            Modifier
                                .offset(x = -m.sobrepor)
                                .width(m.capaL)
                                .aspectRatio(2f / 3f)
                                .clip(RoundedCornerShape(4.dp))
                                .then(if (i == sel) Modifier.focusRequester(foco) else Modifier)
                                .onFocusChanged { if (it.isFocused) aoFocar(i) }
                                .clickable { aoTocar(i) },
                    ) {
                        posterImagem(
                            src = item.logo,
                            contentDescription = "#$origem ${item.name}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        if (nomeDentro) {
                            BasicText(
                                item.name,
                                style = TextStyle(color = Color.White),
                                maxLines = m.nomeLinhas,
                                overflow = TextOverflow.Ellipsis,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .align(Alignment.BottomStart)
                                        .background(Color.Black.copy(alpha = 0.24f))
                                        .padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ComMargemNasPontas(margem: Dp, fileira: @Composable () -> Unit) {
    // The same margin is kept at both ends of the row when scrolling, and it is recomputed only
    // when the px value changes.
    val px = with(LocalDensity.current) { margem.toPx() }
    val rolagem = remember(px) { rolagemComFolga(px, px) }
    CompositionLocalProvider(LocalBringIntoViewSpec provides rolagem, content = fileira)
}

/** Trilho de itens em formato paisagem. */
@Composable
private fun FileiraPaisagem(
    xtream: com.brirotor.iptv.Profile,
    itens: List<com.brirotor.iptv.Item>,
    largura: Dp,
    altura: Dp,
    margem: Dp,
    gap: Dp,
    abrir: (com.brirotor.iptv.Item) -> Unit,
    memoria: MemoriaFoco? = null,
    aoFocar: (() -> Unit)? = null,
    prefixo: String = "seg",
    fracoes: Map<String, Float> = emptyMap(),
) {
    // The horizontal content padding uses the same margem as ComMargemNasPontas, so the first and
    // last items sit at that margin.
    ComMargemNasPontas(margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            // Keys join the kind name and id, so items of different kinds with the same id stay
            // distinct. A repeated kind and id in the list would give a duplicate key, which
            // LazyRow rejects.
            items(itens, key = { "${it.kind.name}${it.id}" }) { item ->
                val idx = itens.indexOf(item)
                // With itens.indexOf, an item equal to an earlier one gets the earlier index. The
                // last six items ask for renewal; with 10 items that is indices 4 to 9.
                ItemFileiraPaisagem(
                    item,
                    precisaRenovar = idx >= itens.size - 6,
                    xtream,
                    largura,
                    altura,
                    pular = memoria?.alvo == "$prefixo$idx",
                    memoria = memoria,
                    aoFocar = aoFocar,
                    fracaoInicial = fracoes["${item.kind.name}${item.id}"] ?: 0f,
                    abrir = abrir,
                )
            }
        }
    }
}

/** Trilho de posters. */
@Composable
private fun FileiraPoster(
    itens: List<com.brirotor.iptv.Item>,
    largura: Dp,
    altura: Dp,
    margem: Dp,
    gap: Dp,
    abrir: (com.brirotor.iptv.Item) -> Unit,
    memoria: MemoriaFoco?,
    aoFocar: (() -> Unit)?,
    prefixo: String,
) {
    ComMargemNasPontas(margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            items(itens, key = { "${it.kind.name}${it.id}" }) { item ->
                val idx = itens.indexOf(item)
                // The focus-memory and fraction key is prefixo plus the index, so "seg3" marks the
                // fourth item. Rows that share a prefix would match each other's focus.
                ItemPoster(
                    item,
                    precisaRenovar = idx >= itens.size - 6,
                    item.logo,
                    largura,
                    altura,
                    pular = memoria?.alvo == "$prefixo$idx",
                    aoFocar = aoFocar,
                    aoClicar = { abrir(item) },
                )
            }
        }
    }
}

/**
 * Capa 16:9 das linhas.
 *
 * Usa a arte horizontal do destaque do item; se ela falta ou falha, o logo do item; e, por fim,
 * um poster de reserva. O nome entra POR CIMA da parte de baixo, sobre um véu em degradê. [cantos]
 * arredonda a capa.
 * [fracao] (0..1) desenha uma barra de progresso fina na base da capa.
 */
@Composable
private fun CapaPaisagem(
    xtream: Profile, item: Item, largura: Dp, altura: Dp, cantos: Dp,
    modifier: Modifier, aoFocar: () -> Unit, fracao: Float? = null, aoClicar: () -> Unit
) {
    val focado = remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(cantos)
    // Fontes de imagem:
    //  - horizontal: a arte do destaque do item;
    //  - reserva: um poster de reserva, pedido só para os itens que ficam SEM capa nem logo.
    val leve = LocalModoLeve.current
    // Keyed on item and leve: a new item restarts from the provisional highlight and the 300 ms
    // wait, and toggling light mode reruns the producer.
    val destaque = produceState(CatalogoDestaque.provisorio(item), item, leve) {
        // Modo leve não carrega o destaque; fica o provisório.
        if (!leve) {
            delay(300) // debounce: cartões que passam rápido no scroll não disparam a carga
            // Keeps the current value so a failed load leaves whatever was already shown instead
            // of clearing the card.
            val atual = value
            value = try {
                CatalogoDestaque.carregar(xtream, item)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                atual
            }
        }
    }.value
    val horizontal = destaque.arte.url
    // Keyed on the URL, so a new horizontal art gets a fresh try even after the previous one
    // failed.
    val falhou = remember(horizontal) { mutableStateOf(false) }
    // O logo é a alternativa antes do poster de reserva. Reinicia a cada logo.
    val falhouLogo = remember(item.logo) { mutableStateOf(false) }
    // True only when both the art and the logo are unusable (blank or already failed); only then
    // is the backup poster requested.
    val semCapa = (falhou.value || horizontal.isNullOrBlank()) && (falhouLogo.value || item.logo.isNullOrBlank())
    val reserva = posterDeReserva(item, semCapa)

    // Cadeia de fallback na ORDEM DE EXIBIÇÃO (a imagem usada pode trocar ao vivo):
    //   1. arte horizontal → 2. logo do item → 3. poster de reserva.
    // Cada estágio que falha avança; o próximo toma o lugar via `falhou`/`falhouLogo`.
    val imagem = when {
        // Blank counts as missing, same as null, so an empty URL falls through without a load
        // attempt.
        !falhou.value && !horizontal.isNullOrBlank() -> horizontal
        !falhouLogo.value && !item.logo.isNullOrBlank() -> item.logo
        else -> reserva.value
    }
    Box(
        modifier
            .size(largura, altura)
            .contorno(focado.value, cantos)
            .onFocusChanged(remember(aoFocar) { { estado: FocusState -> focado.value = estado.isFocused; if (estado.isFocused) aoFocar() } })
            .clip(forma).background(Brush.linearGradient(listOf(tomDe(item.id), Cor.fundoMeio)))
            .clickable(onClick = aoClicar),
        contentAlignment = Alignment.BottomStart
    ) {
        // With no usable image only the tone gradient from item.id shows behind the veil and the
        // name.
        if (!imagem.isNullOrBlank()) AsyncImage(
            model = imagem, contentDescription = item.name, modifier = Modifier.fillMaxSize(),
            // Cada estágio que falha avança a cadeia (via state).
            onError = remember(imagem, horizontal, falhou, item, falhouLogo, reserva) { { _: AsyncImagePainter.State.Error ->
                when {
                    // Compared by value against the current sources, so an error from the backup
                    // poster matches neither branch and the chain stops there.
                    imagem == horizontal -> falhou.value = true
                    imagem == item.logo -> falhouLogo.value = true
                }
            } },
            // Arte "cover": preenche o 16:9 inteiro, com o recorte ancorado no topo-centro, o que
            // preserva a parte de cima da imagem.
            alignment = Alignment.TopCenter, contentScale = ContentScale.Crop
        )
        // Legibilidade: véu em degradê, transparente em cima e escuro na base, para dar contraste
        // ao nome que fica por cima da imagem.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.45f to VeuTransparente, 1f to VeuNomeCartao))
        )
        // Declared after the veil, so it draws on top of the image and gradient.
        Text(
            Formatos.tituloLimpo(item.name), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            // Com barra de progresso o nome sobe para não ficar coberto por ela.
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = if (fracao != null) 12.dp else 8.dp)
        )
        // Barra de progresso fina: preenche da esquerda → quanto já foi
        // assistido. Só quando a tela passa uma fração; limitada a 0..1.
        if (fracao != null) {
            // Aligned to the bottom by the outer Box, with the 4 dp track drawn under the filled
            // part.
            Box(
                Modifier.fillMaxWidth().height(4.dp).background(TrilhoProgresso),
                contentAlignment = Alignment.TopStart
            ) {
                // A fraction of 0.25 fills a quarter of the width; values below 0 or above 1 are
                // held at the ends, so an empty or full bar.
                Box(
                    Modifier.fillMaxWidth(fraction = fracao.coerceIn(0f, 1f)).height(4.dp).background(Cor.ciano)
                )
            }
        }
    }
}

/**
 * Fileiras de baixo da tela de streaming: continuar assistindo, séries e filmes atualizados e as
 * fileiras de categorias de filmes e de séries, na ordem decidida pela página.
 */
@Composable
internal fun FileirasDeBaixo(
    estado: EstadoStreaming,
    medidas: MedidasFileiras,
    abrir: (Item) -> Unit,
    abrirGenero: (GeneroStreaming) -> Unit,
    memoria: MemoriaFoco? = null,
    rolarPara: ((fileira: Int, item: Int) -> Unit)? = null,
) {
    val conteudo = estado.conteudo
    val continuar = estado.continuar
    // A null conteudo or genre list becomes an empty list, so the branches below never receive
    // null.
    val series = conteudo?.seriesAtualizadas ?: emptyList()
    val filmes  = conteudo?.filmesAtualizados ?: emptyList()
    val generos = estado.generos ?: emptyList()
    // Genre splits are recomputed only when the genre list changes. The row order above is keyed
    // on whether continuar is empty, not on its items, so new progress entries leave the order
    // alone.
    val generosFilmes = remember(generos) { GenerosStreaming.deFilmes(generos) }
    val generosSeries = remember(generos) { GenerosStreaming.deSeries(generos) }
    // A página decide a ordem das prateleiras.
    val fileiras = remember(conteudo, generos, continuar.isNotEmpty()) {
        // A prateleira Top 10 fica oculta.
        val pagina = PaginaStreaming.fileiras(conteudo, generos, continuar.isNotEmpty())
        pagina.filter { it != FileiraStreaming.TOP_10 }
    }
    // This is null only when the page yields no rows, or only the Top 10 row. That is the case
    // that adds the end spacer.
    val ultima = fileiras.lastOrNull()
    // When there are no film genres, the series category row counts as the first category row.
    // This value is passed unchanged to every section.
    val primeiraCategoria = if (generosFilmes.isNotEmpty()) FileiraStreaming.CATEGORIAS_FILMES else FileiraStreaming.CATEGORIAS_SERIES

    // Both category rows use this same title and differ only by subtitle, so it is resolved once
    // here.
    val tituloFilmes  = stringResource(R.string.streaming_categorias)

    // key(fileira) ties each section's remembered state to its row kind rather than its position,
    // so that state follows the row when the page reorders or drops rows.
    fileiras.forEach { fileira -> key(fileira) { when (fileira) {
        FileiraStreaming.TOP_10 -> Unit
        FileiraStreaming.CONTINUAR -> {
            val titulo = stringResource(R.string.streaming_continuar_assistindo)
            FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, titulo) { aoFocar ->
                // Fração já assistida de cada item, indexada pelo nome do tipo seguido do id.
                val fracoes = remember(continuar) { continuar.associate { (it.item.kind.name + it.item.id to it.fracao) } }
                // Each row passes its own string tag ("cont", "seg", "fil", "genf", "gens"). Keep
                // them distinct when adding rows.
                FileiraPaisagem(estado.xtream, continuar.map { it.item }, medidas.cartaoLargura, medidas.cartaoAltura, medidas.margem, medidas.cartaoEspaco, abrir, memoria, aoFocar, "cont", fracoes)
            }
        }
        FileiraStreaming.SERIES_ATUALIZADAS -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, stringResource(R.string.streaming_series_atualizadas)) { aoFocar ->
            FileirasDeBaixoFileiraAtualizados(medidas, abrir, memoria, estado, series, fileira, "seg", aoFocar)
        }
        FileiraStreaming.FILMES_ATUALIZADOS -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, stringResource(R.string.streaming_filmes_atualizados)) { aoFocar ->
            FileirasDeBaixoFileiraAtualizados(medidas, abrir, memoria, estado, filmes, fileira, "fil", aoFocar)
        }
        // As fileiras de etiquetas têm título fixo; o subtítulo diz se são de filmes ou de séries.
        FileiraStreaming.CATEGORIAS_FILMES -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, tituloFilmes, stringResource(R.string.streaming_categorias_filmes)) { aoFocar ->
            FileirasDeBaixoFileiraGeneros(medidas, estado, memoria, abrirGenero, generosFilmes, "genf", aoFocar)
        }
        FileiraStreaming.CATEGORIAS_SERIES -> FileirasDeBaixoSecao(rolarPara, ultima, medidas, primeiraCategoria, memoria, fileira, tituloFilmes, stringResource(R.string.streaming_categorias_series)) { aoFocar ->
            FileirasDeBaixoFileiraGeneros(medidas, estado, memoria, abrirGenero, generosSeries, "gens", aoFocar)
        }
    } } }
    // Espaço final quando não há fileira alguma nem memória de foco.
    if (ultima == null && memoria == null) Spacer(Modifier.height(medidas.fim))
}

/**
 * Seção das fileiras de baixo: título, subtítulo opcional e a fileira. Mede o topo e a altura
 * do bloco para que a fileira, ao receber o foco, possa pedir a rolagem até ele.
 */
@Composable
private fun FileirasDeBaixoSecao(
    rolarPara: ((Int, Int) -> Unit)?,
    ultima: FileiraStreaming?,
    m: MedidasFileiras,
    primeiraCategoria: FileiraStreaming?,
    memoria: MemoriaFoco?,
    cat: FileiraStreaming,
    titulo: String,
    subtitulo: String? = null,
    fileira: @Composable (aoFocar: (() -> Unit)?) -> Unit,
) {
    // topo e altura do bloco, em px relativos ao pai
    var topo by remember { mutableIntStateOf(0) }
    // Both values stay 0 until the first layout pass, and when rolarPara is null they are never
    // measured.
    var altura by remember { mutableIntStateOf(0) }
    Column(
        (if (rolarPara != null) Modifier.onGloballyPositioned { c ->
            topo = c.positionInParent().y.roundToInt()
            // The height comes from the measured size, so it includes the bottom padding the last
            // row gets from m.fim.
            altura = c.size.height
        } else Modifier)
            .padding(bottom = if (cat == ultima) m.fim else 0.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // Sem subtítulo, todo título abre a seção; com subtítulo, só a primeira categoria mostra o título.
        if (subtitulo == null || cat == primeiraCategoria) {
            // When a subtitle follows, the title has no bottom padding and the gap to the cards
            // comes after the subtitle.
            Text(
                titulo,
                Modifier.padding(
                    start = m.margem, top = m.espacoAntesFileira,
                    bottom = if (subtitulo == null) m.tituloEspaco else 0.dp
                ),
                fontSize = m.fonteTitulo, fontWeight = m.pesoTitulo
            )
        }
        if (subtitulo != null) {
            // The subtitle is three quarters of the title size: a 20.sp title gives a 15.sp
            // subtitle.
            val tamSub = m.fonteTitulo * 0.75f
            Text(
                subtitulo,
                Modifier.padding(
                    start = m.margem, top = if (cat == primeiraCategoria) 4.dp else m.espacoAntesFileira / 2,
                    bottom = m.tituloEspaco
                ),
                color = Cor.textoSuave, fontSize = tamSub, fontWeight = FontWeight.Bold
            )
        }
        // Com memória de foco e rolagem disponíveis, a fileira rola até o bloco ao receber o foco.
        val rolar = if (memoria != null && rolarPara != null) remember(rolarPara) { { rolarPara(topo, altura) } } else null
        fileira(rolar)
    }
}

@Composable
private fun FileirasDeBaixoFileiraGeneros(
    m: MedidasFileiras,
    e: EstadoStreaming,
    memoria: MemoriaFoco?,
    abrirGenero: (GeneroStreaming) -> Unit,
    lista: List<GeneroStreaming>,
    prefixo: String,
    aoFocar: (() -> Unit)?,
) {
    ComMargemNasPontas(m.margem) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = m.margem, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(m.cartaoEspaco)
        ) {
            // The genre name is the item key, so two genres with the same name in the list would
            // make LazyRow fail. The same name plus prefixo also forms the focus-memory key.
            items(lista, key = { it.nome }) { g ->
                PilulaGenero(
                    g.nome, e, memoria, chave = prefixo + g.nome,
                    paddingVertical = m.iconeGen, fontSize = m.fonteTitulo,
                    onFoco = aoFocar, onClique = { abrirGenero(g) }
                )
            }
        }
    }
}

// --- Fileiras do catálogo e cartões avulsos ---

/** Escolhe pôster ou paisagem conforme o formato de cartão da fileira. */
@Composable
private fun FileirasDeBaixoFileiraAtualizados(
    m: MedidasFileiras,
    abrir: (Item) -> Unit,
    memoria: MemoriaFoco?,
    e: EstadoStreaming,
    itens: List<Item>,
    fileira: FileiraStreaming,
    prefixo: String,
    aoFocar: (() -> Unit)?,
) {
    val cartao = PaginaStreaming.formato(fileira)
    // The when is exhaustive over FormatoCartao, so a new card format will not compile until it
    // gets a branch here.
    when (cartao) {
        FormatoCartao.RETRATO -> FileiraPoster(
            itens,
            m.topDezLargura,
            m.topDezAltura,
            m.margem,
            m.cartaoEspaco,
            abrir,
            memoria,
            aoFocar,
            prefixo,
        )
        // Only the landscape row receives e.xtream; the poster row never reads the streaming
        // state.
        FormatoCartao.PAISAGEM -> FileiraPaisagem(
            e.xtream,
            itens,
            m.cartaoLargura,
            m.cartaoAltura,
            m.margem,
            m.cartaoEspaco,
            abrir,
            memoria,
            aoFocar,
            prefixo,
        )
    }
}

@Composable
private fun CartaoGenero(
    nome: String,
    cores: List<Color>?,
    largura: Dp,
    altura: Dp,
    texto: TextUnit,
    modifier: Modifier,
    aoFocar: (() -> Unit)?,
    aoClicar: () -> Unit,
) {
    // Starts unfocused on every new composition; the contour appears only once focus actually
    // arrives.
    var focado by remember { mutableStateOf(false) }
    // The same 10.dp radius is passed to contorno, so the clip, border and focus outline follow
    // one curve.
    val forma = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .size(largura, altura)
            .contorno(focado, 10.dp)
            .onFocusChanged {
                // Keeps the contour in step with real focus, so it clears again when focus moves
                // away.
                focado = it.isFocused
                // Fires only on gaining focus, never on losing it; a null callback means the card
                // does not report focus.
                if (it.isFocused) aoFocar?.invoke()
            }
            .clip(forma)
            // Sem cores próprias, o degradê parte de um tom derivado do nome.
            .background(Brush.linearGradient(cores ?: listOf(tomDe(nome), Cor.fundoMeio)))
            .border(1.dp, Color(0x2EAFC6E6), forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Long genre names wrap to at most two lines and then end in an ellipsis, so the card
        // height stays fixed.
        Text(
            text = nome,
            fontSize = texto,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** Celular em pé: botões no topo, destaque, Top 10 e as fileiras de baixo numa coluna rolável. */
@Composable
private fun StreamingEmPe(e: EstadoStreaming, aoTocar: (Int) -> Unit, abrir: (Item) -> Unit,
                          abrirGenero: (GeneroStreaming) -> Unit, ir: (Tela) -> Unit, voltar: () -> Unit) {
    StreamingCel(e, aoTocar, abrir, abrirGenero, voltar, MedidasEmPe, MedidasFileirasEmPe, 0.45f) {
        BotaoCirculo(Icons.Filled.Search, stringResource(R.string.streaming_buscar_neste_streaming),
            { ir(Tela.Busca()) }, tamanhoIcone = 18.dp)
    }
}

/** Celular deitado: o mesmo conteúdo, com as medidas menores e a arte mais baixa. */
@Composable
private fun StreamingDeitado(e: EstadoStreaming, aoTocar: (Int) -> Unit, abrir: (Item) -> Unit,
                             abrirGenero: (GeneroStreaming) -> Unit, voltar: () -> Unit) {
    StreamingCel(e, aoTocar, abrir, abrirGenero, voltar, MedidasDeitado, MedidasFileirasDeitado, 0.6f) {}
}

@Composable
private fun StreamingCel(e: EstadoStreaming, aoTocar: (Int) -> Unit, abrir: (Item) -> Unit,
                         abrirGenero: (GeneroStreaming) -> Unit, voltar: () -> Unit, mTop: MedidasTopDez,
                         mFileiras: MedidasFileiras, largura: Float, extra: @Composable () -> Unit) {
    val foco = remember { FocusRequester() }
    val top = e.conteudo?.top10.orEmpty()
    Column(Modifier.fillMaxSize().background(e.fundo).verticalScroll(rememberScrollState())) {
        Box(Modifier.fillMaxWidth().height(mTop.capaA * 2)) {
            ArteStreaming(e, mTop.capaA * 2, largura, 0.29411766f, Modifier.fillMaxSize(), 0.6f)
            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                BotaoCirculo(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.streaming_voltar), voltar,
                    Modifier.background(VidroBotao, RoundedCornerShape(50)), tamanhoIcone = 18.dp)
                extra()
            }
            e.destaque?.let { d ->
                Column(Modifier.align(Alignment.BottomStart).padding(horizontal = mFileiras.margem)) {
                    Text(Formatos.tituloLimpo(d.item.name), fontSize = mFileiras.fonteTitulo * 1.4f,
                        fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text(linhaStreaming(d), color = TextoLinhaDeitado, fontSize = mFileiras.fonteNome, maxLines = 1)
                }
            }
        }
        Text(stringResource(R.string.streaming_top_10_hoje), fontSize = mFileiras.fonteTitulo,
            fontWeight = mFileiras.pesoTitulo,
            modifier = Modifier.padding(start = mFileiras.margem, top = mTop.espacoBloco + 8.dp, bottom = 8.dp))
        if (top.isNotEmpty())
            TopDez(top, e.sel, mTop, nomeDentro = false, aoFocar = {}, aoTocar = aoTocar, foco = foco)
        FileirasDeBaixo(e, mFileiras, abrir, abrirGenero)
    }
}

/**
 * Arte de fundo do topo: o brilho da página e, à direita, a arte do destaque em [proporcaoLargura]
 * da largura, sumindo no fundo a partir de [fadeBase].
 */
@Composable
internal fun ArteStreaming(streaming: EstadoStreaming, alturaTela: Dp, proporcaoLargura: Float,
                           opacidadeArte: Float, modifier: Modifier, fadeBase: Float) {
    Box(modifier.background(Brush.verticalGradient(*streaming.brilho.toTypedArray())), Alignment.TopEnd) {
        val url = streaming.destaque?.arte?.url
        if (!url.isNullOrBlank()) AsyncImage(
            model = url, contentDescription = null, contentScale = ContentScale.Crop,
            alignment = Alignment.TopCenter,
            modifier = Modifier.fillMaxWidth(proporcaoLargura).heightIn(max = alturaTela).fillMaxHeight()
        )
        Box(Modifier.fillMaxSize().background(streaming.fundo.copy(alpha = opacidadeArte)))
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(
            fadeBase to streaming.fundo.copy(alpha = 0f), 1f to streaming.fundo)))
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(
            0f to streaming.fundo, (1f - proporcaoLargura) to streaming.fundo.copy(alpha = 0f))))
    }
}

/** Linha de informações do destaque: tipo, ano, temporadas, nota e gênero. */
@Composable
internal fun linhaStreaming(d: Destaque): String {
    val partes = Formatos.partes(d.item, d.meta)
    return partes.linhaCurta(textoTemporadas(partes))
}

/** "Continuar assistindo" deste streaming, a partir do retrato do progresso. */
private fun atualizarContinuar(scope: kotlinx.coroutines.CoroutineScope, c: ConteudoStreaming, nome: String,
                               snap: List<Watch>): List<ContinuarStreaming> =
    PaginaStreaming.continuar(snap, c, doServico = { Streamings.servicoDe(it.orEmpty()) == nome },
        ehAdulto = AdultGate::isAdult)

/** Cartão 16:9 das fileiras de continuar e de atualizados. */
@Composable
private fun ItemFileiraPaisagem(item: Item, precisaRenovar: Boolean, xtream: Profile, largura: Dp, altura: Dp,
                                pular: Boolean, memoria: MemoriaFoco?, aoFocar: (() -> Unit)?,
                                fracaoInicial: Float, abrir: (Item) -> Unit) {
    val chave = "${item.kind.name}${item.id}"
    CapaPaisagem(xtream, item, largura, altura, 10.dp,
        if (memoria != null) Modifier.lembrarFoco(memoria, chave) else Modifier,
        aoFocar ?: {}, fracaoInicial.takeIf { it > 0f }, { abrir(item) })
}

/** Pôster das fileiras de atualizados. */
@Composable
private fun ItemPoster(item: Item, precisaRenovar: Boolean, imagem: String?, largura: Dp, altura: Dp,
                       pular: Boolean, aoFocar: (() -> Unit)?, aoClicar: () -> Unit) {
    CapaPoster(item, largura, altura, aoClicar, aoFocar = aoFocar)
}

@Composable
private fun posterImagem(src: String?, contentDescription: String?, contentScale: ContentScale, modifier: Modifier) {
    AsyncImage(model = src, contentDescription = contentDescription, contentScale = contentScale, modifier = modifier)
}

/** Etiqueta de gênero das fileiras de categorias; lembra o foco em [chave]. */
@Composable
private fun PilulaGenero(nome: String, e: EstadoStreaming, memoria: MemoriaFoco?, chave: String,
                         paddingVertical: Dp, fontSize: TextUnit, onFoco: (() -> Unit)?, onClique: () -> Unit) {
    CartaoGenero(nome, e.categoria, MedidasFileirasTv.cartaoLargura * 0.75f, fontSize.value.dp + paddingVertical * 2 + 16.dp,
        fontSize, if (memoria != null) Modifier.lembrarFoco(memoria, chave) else Modifier, onFoco, onClique)
}
