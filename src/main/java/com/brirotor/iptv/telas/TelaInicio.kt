/*
 * Builds the home screen. TelaInicio loads the streaming cards, new films, new series and one
 * featured title, then hands a single EstadoInicio snapshot to one of three layouts chosen by
 * Familia. The layouts are a TV layout driven by D-pad focus, an upright phone layout and a
 * landscape one. Loading runs in an effect keyed on a reload counter; recarregar clears Cache and
 * every list back to null and bumps that counter, so the effect restarts. A second effect turns
 * the featured carousel once per run, and a third loads the full Destaque whenever the chosen item
 * changes. The shared rows FileiraStreaming and FileiraNovos take optional focus hooks that only
 * the TV path fills in.
 */
@file:OptIn(
    androidx.compose.foundation.ExperimentalFoundationApi::class,
    androidx.compose.foundation.layout.ExperimentalLayoutApi::class,
    androidx.compose.ui.ExperimentalComposeUiApi::class,
)

package com.brirotor.iptv.telas

import com.brirotor.iptv.telas.pecas.CapaPoster
import com.brirotor.iptv.telas.pecas.CartaoStreamingVisual
import com.brirotor.iptv.Kind
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.CarrosselDestaque
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.dados.DestaqueDaSessao
import com.brirotor.iptv.nav.AbaCel
import com.brirotor.iptv.nav.BarraAbasCel
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.telas.comum.CartaoStreaming
import com.brirotor.iptv.telas.comum.FocoInicial
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.comum.PartesMeta
import com.brirotor.iptv.telas.pecas.ArteDestaqueComVeu
import com.brirotor.iptv.telas.pecas.Bola
import com.brirotor.iptv.telas.pecas.BotaoIcone
import com.brirotor.iptv.telas.pecas.MarcaTexto
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.telas.pecas.brilhoAtras
import com.brirotor.iptv.telas.pecas.comEstrelaCiano
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.pecas.paradasDestaque
import com.brirotor.iptv.telas.pecas.RolagemMinima
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.FileiraEncolhe
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.Rosto
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.espacoBarraTv
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.LocalEscala
import kotlin.collections.listOfNotNull
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns all loading state for the home screen. The layouts below only read EstadoInicio and call
 * back through ir, recarregar and aoTrocarPerfil, so any new piece of data has to be added here
 * and threaded through EstadoInicio.
 */
@Composable
fun TelaInicio(
    familia: Familia,
    xtream: Profile,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
) {
    // The counter survives configuration changes through rememberSaveable. Its value only keys the
    // loading effect, so each increment means "load again", and the number itself carries no
    // meaning.
    val recarga = rememberSaveable { mutableIntStateOf(0) }
    // Each list lives in rememberNaTela under its own string key. Null means not loaded yet and an
    // empty list means loaded with nothing; the layouts tell these apart to choose between the
    // loading message and the "no new films" message.
    val cartoesEstado = rememberNaTela("cartoes") {
        mutableStateOf<List<CartaoStreaming>?>(null)
    }
    // Both the MutableState object and a delegated var are kept. The object is handed to
    // CarregarListasInicio so that code can write into it, while the var is used here for reads
    // and for clearing in recarregar.
    var cartoes by cartoesEstado
    val novosEstado = rememberNaTela("novos") { mutableStateOf<List<Item>?>(null) }
    var novos by novosEstado
    val seriesEstado = rememberNaTela("series") { mutableStateOf<List<Item>?>(null) }
    var series by seriesEstado
    var destaque by rememberNaTela("destaque") { mutableStateOf<Destaque?>(null) }
    // Runs again whenever recarga changes, and a change cancels the previous run. coroutineScope
    // waits for the block built by CarregarListasInicio from the three state holders and the
    // Xtream profile.
    LaunchedEffect(recarga.intValue) {
        coroutineScope(CarregarListasInicio(cartoesEstado, xtream, novosEstado, seriesEstado))
    }

    // Counts carousel turns. Each increment re-keys escolha and the rotation effect below. It uses
    // plain remember, so it starts again at 0 when this composable leaves and returns.
    val giroDestaque = remember { mutableIntStateOf(0) }
    // Stays null until novos has loaded. The key joins host and user with "|", so the session pick
    // belongs to the current Xtream account; for host "h" and user "u" the key is "h|u".
    val escolha =
        remember(novos, giroDestaque.intValue) {
            novos?.let { DestaqueDaSessao.previa("${xtream.host}|${xtream.user}", it) }
        }
    // The item currently featured, or null when nothing could be chosen.
    val alvo = escolha?.item
    // The rotation list. It is recomputed only when novos changes, and feeds both the dot count
    // and the position passed to EstadoInicio.
    val roda = remember(novos) { CarrosselDestaque.roda(novos.orEmpty()) }
    // Written by the TV layout when the Assistir button gains or loses focus. It is read inside
    // the waiting loop, and because it is a MutableState each check sees the current value without
    // restarting the effect.
    val focoNoAssistir = remember { mutableStateOf(false) }

    // Performs one turn of the carousel per run. It is keyed on novos and giroDestaque, so the
    // increment at the end restarts it for the next turn. It returns early, and never turns, when
    // nothing is chosen or when CarrosselDestaque.proximo yields null.
    LaunchedEffect(novos, giroDestaque.intValue) {
        val atual = escolha ?: return@LaunchedEffect
        val proximo =
            CarrosselDestaque.proximo(CarrosselDestaque.roda(novos.orEmpty()), atual.item)
                ?: return@LaunchedEffect

        // Starts CarregarProximoDestaque for the next item as a child coroutine running alongside
        // the wait. Being a child of this effect, it is cancelled together with it when the keys
        // change.
        launch(block = CarregarProximoDestaque(xtream, proximo))

        // Confere a cada 250 ms se já é hora de girar para o próximo destaque.
        val iniciado = SystemClock.uptimeMillis()
        // uptimeMillis is monotonic, so the elapsed time that hora compares against iniciado
        // cannot jump with clock changes. delay is cancellable, so leaving the screen or changing
        // the keys ends the loop. The focus flag is re-read on every check.
        while (
            !CarrosselDestaque.hora(
                SystemClock.uptimeMillis(),
                iniciado,
                focoNoAssistir.value,
            )
        ) {
            delay(250)
        }

        // The next item is pinned in DestaqueDaSessao before giroDestaque is bumped. The increment
        // re-keys escolha, so the session already holds the next item when previa is called again.
        DestaqueDaSessao.fixar(atual.copy(item = proximo))
        giroDestaque.intValue += 1
    }

    // Runs on every new escolha, and fixar is called even when escolha is null. The equality check
    // skips a second load when destaque already belongs to this item; after recarregar it is null,
    // so the load always happens.
    LaunchedEffect(escolha) {
        DestaqueDaSessao.fixar(escolha)
        val item = alvo ?: return@LaunchedEffect
        if (destaque?.item == item) return@LaunchedEffect

        // The result is stored in destaque. The provisorio check further down still ignores it
        // whenever it belongs to an item other than alvo.
        destaque = CatalogoDestaque.carregar(xtream, item)
    }

    // Setting everything to null first sends the layouts back to their loading state. Bumping
    // recarga then restarts the loading effect, and the new novos in turn re-keys escolha and the
    // carousel.
    val recarregar = {
        Cache.clear()
        cartoes = null
        novos = null
        series = null
        destaque = null
        recarga.intValue += 1
    }

    // Usa o destaque carregado só se for do alvo atual; senão, um provisório do alvo.
    val provisorio =
        destaque?.takeIf { it.item == alvo } ?: alvo?.let(CatalogoDestaque::provisorio)
    // Only the posicao index is passed for the carousel, never the item itself. PontosCarrossel
    // hides the dots when there are fewer than two entries or when that index falls outside the
    // rotation.
    val estado = EstadoInicio(cartoes, novos, series, provisorio, roda.size, CarrosselDestaque.posicao(roda, alvo))

    // Only the TV branch receives the focus callback. On phones focoNoAssistir therefore stays
    // false, and CarrosselDestaque.hora always receives false there.
    when (familia) {
        Familia.TV ->
            InicioTv(
                estado,
                perfil,
                ir,
                recarregar,
                aoTrocarPerfil,
            ) { focoNoAssistir.value = it }
        Familia.CEL_EM_PE -> InicioEmPe(estado, perfil, ir, recarregar, aoTrocarPerfil)
        Familia.CEL_DEITADO -> InicioDeitado(estado, perfil, ir, recarregar, aoTrocarPerfil)
    }
}

// Paradas do brilho de fundo da tela inicial.
private val BrilhoInicio = paradasDestaque(Cor.fundo, 0.55f, 0.8f)

// Getters and setters for the TelaInicio screen's delegated state values
// (counters, lists, the featured item and the focus flag).
private var MutableIntState.recarga: Int
    get() = intValue
    set(v) {
        intValue = v
    }
internal var MutableState<List<CartaoStreaming>>.cartoes: List<CartaoStreaming>
    get() = value
    set(v) {
        value = v
    }
internal var MutableState<List<Item>>.novos: List<Item>
    get() = value
    set(v) {
        value = v
    }
internal var MutableState<List<Item>>.series: List<Item>
    get() = value
    set(v) {
        value = v
    }
private var MutableState<Destaque>.destaque: Destaque
    get() = value
    set(v) {
        value = v
    }
private var MutableIntState.giro: Int
    get() = intValue
    set(v) {
        intValue = v
    }
private var MutableState<Boolean>.focoNoAssistir: Boolean
    get() = value
    set(v) {
        value = v
    }

/**
 * Lays out the TV home screen in a fixed sequence: the featured art behind everything, a hero
 * column that never scrolls, a lower area that scrolls vertically holding the rows from
 * ConteudoInicioTv, and the top bar drawn last so it sits above the art. Focus is tracked through
 * MemoriaFoco keys such as "assistir" and "topo:busca".
 */
@Composable
private fun InicioTv(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
    aoFocarAssistir: (Boolean) -> Unit
) {
    val escala = LocalEscala.current
    // A single requester for the entry focus target. Depending on inicial it is attached either
    // inside ConteudoInicioTv or to the search button in the top bar.
    val foco = remember { FocusRequester() }
    // Memória do foco, guardada por tela.
    val memoria = rememberNaTela("foco") { com.brirotor.iptv.telas.pecas.MemoriaFoco() }
    // Qual controle recebe o foco de entrada — decidido pelo que a página tem.
    val inicial = Inicio.focoInicial(
        temCartoes = !e.cartoes.isNullOrEmpty(),
        temNovos = !e.novos.isNullOrEmpty()
    )
    // Quando destaques, novos e séries já chegaram, devolve o foco guardado.
    val pronto = e.cartoes != null && e.novos != null && e.series != null
    // Keyed on pronto, so it acts when pronto flips to true. After recarregar the lists go back to
    // null and then fill again, so pronto goes false and then true and the remembered focus is
    // restored once more.
    androidx.compose.runtime.LaunchedEffect(pronto) {
        if (pronto) memoria.devolver(foco)
    }
    // The scope and the scroll state are passed to ConteudoInicioTv together with the measured
    // sizes below.
    val escopo = androidx.compose.runtime.rememberCoroutineScope()
    val rolagem = androidx.compose.foundation.rememberScrollState()
    val especPadrao = androidx.compose.foundation.gestures.LocalBringIntoViewSpec.current
    // Altura real da área rolável, usada no tamanho das capas de Novos.
    val alturaArea = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Posição/altura reais das fileiras, medidas no conteúdo.
    val topoNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Every measured value starts at 0 and only changes after the first layout pass writes it.
    val alturaNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val topoSeries = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val alturaSeries = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val tituloNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Converts the measured pixel heights of the scroll area and of the Novos title to dp values,
    // passes them to Inicio.capaNovos with the scale percentage and 18f, and reads the result as
    // dp. Before the first measurement both heights are 0. Each onSizeChanged write triggers a
    // recomposition that recomputes the size.
    val capaNovos = with(androidx.compose.ui.platform.LocalDensity.current) {
        Inicio.capaNovos(escala.pct, alturaArea.intValue.toDp().value, tituloNovos.intValue.toDp().value, 18f).dp
    }
    // Null while nothing is featured; the hero then shows one of the two messages below.
    val d = e.destaque
    // Fills the screen with the background color and the glow built from BrilhoInicio stops.
    val globo = Modifier.fillMaxSize().background(Cor.fundo).brilhoAtras(0.6796875f, 0.3888889f, BrilhoInicio)
    // Children of this Box stack in the order they appear: art first, then the content column,
    // then the top bar. Each later child therefore draws above the earlier ones.
    Box(modifier = globo, contentAlignment = Alignment.TopStart) {
        // Arte do destaque atrás do conteúdo, com a base suavizada.
        ArteDestaqueComVeu(
            imagem = d?.arte?.url,
            modifier = Modifier.fillMaxWidth().height(560.dp)
                .bordasSuaves(esquerda = 0f, baixo = 0.30f),
            fundo = Cor.fundoAzulCarregar,
            veu = Cor.fundo,
            ate = 0.60f,
            poster = d?.arte?.ehPoster == true
        )
        // Content starts 124.dp down, leaving room for the top bar that overlays the art.
        Column(
            modifier = Modifier.fillMaxSize().padding(top = 124.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        // Destaque: não rola.
        val heroAlt = 338.dp;
        // The minimum height keeps the rows below at the same position whether the hero shows a
        // full title or just a short message.
        Column(
            modifier = Modifier.heightIn(min = heroAlt).padding(start = 30.dp).width(560.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // There are three states: a featured title, still loading while novos is null, or
            // loaded with nothing to feature.
            if (d != null) {
                TituloLogo(
                    nome = Formatos.tituloLimpo(d.item.name),
                    logo = d.logo, tamanho = 88.sp, alturaLogo = 140.dp,
                    marca = d.estudio
                )
                // lancamento, when present, takes the place of the year inside MetaTv.
                MetaTv(Formatos.partes(d.item, d.meta), d.lancamento,
                    Modifier.padding(top = 16.dp, bottom = 10.dp))
                val sinopse = d.meta.plot
                // The synopsis is left out when the current scale asks to hide it or when the plot
                // is null or blank. When shown it is capped at two lines with an ellipsis.
                if (!escala.escondeSinopse && !sinopse.isNullOrBlank()) {
                    Text(
                        sinopse, color = Cor.textoSuave, fontSize = 14.sp,
                        lineHeight = 22.4.sp, maxLines = 2,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 18.dp)
                    )
                }
                Row(Modifier.padding(bottom = 28.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    // Registered under the key "assistir", so memoria can return focus to this
                    // button.
                    val fcB = Modifier.lembrarFoco(memoria, "assistir")
                    // The focus change is reported upward to TelaInicio's focoNoAssistir, which
                    // the carousel loop passes to CarrosselDestaque.hora on every check.
                    BotaoAssistir(
                        aoClicar = { ir(Tela.Player(d.item)) },
                        modifier = fcB.onFocusChanged { aoFocarAssistir(it.isFocused) },
                        // Fonte fixa; o preenchimento acompanha a escala.
                        tamanho = 15.sp,
                        preenchimento = PaddingValues(horizontal = 26.dp.esc(), vertical = 13.dp.esc()),
                        claro = true, cantos = 10.dp, icone = 13.dp, espaco = 10.dp
                    )
                    // Shows one dot per entry in the rotation, with the current entry widened.
                    PontosCarrossel(e.voltas, e.posicao)
                }
            } else if (e.novos == null) {
                // Ainda carregando.
                Recado(stringResource(R.string.inicio_carregando), tamanho = 16.sp)
            } else {
                Recado(stringResource(R.string.inicio_sua_lista_ainda_nao_tem_filmes_novos),
                    tamanho = 16.sp)
            }
        }
        // Área de baixo: rola na vertical com a rolagem mínima; as fileiras
        // dentro dela voltam à rolagem padrão.
        CompositionLocalProvider(
            androidx.compose.foundation.gestures.LocalBringIntoViewSpec provides
                com.brirotor.iptv.telas.pecas.RolagemMinima
        ) {
        // weight(1f) gives this column the height left under the hero. onSizeChanged comes before
        // verticalScroll, so it reports the visible viewport and not the full content height. That
        // viewport height feeds capaNovos.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .onSizeChanged { alturaArea.intValue = it.height }
                .verticalScroll(rolagem)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        // The outer provider makes the vertical scroll use RolagemMinima. This inner one restores
        // the spec captured before it, so the horizontal rows inside keep the default
        // bring-into-view behavior.
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.foundation.gestures.LocalBringIntoViewSpec provides especPadrao
        ) {
        // Passes the mutable measurement holders, so ConteudoInicioTv can write row positions and
        // the Novos title height back into this screen.
        ConteudoInicioTv(
            e, ir, inicial, foco, memoria, escopo, rolagem,
            topoNovos, alturaNovos, capaNovos, tituloNovos, alturaArea, topoSeries, alturaSeries
        )
        }
        }
        }
        }
        // Barra de topo, por cima da arte.
        BarraTopoTv(
            perfil, ir, recarregar, aoTrocarPerfil,
            memoria, foco.takeIf { inicial == FocoInicial.BUSCA },
            modifier = Modifier.padding(start = 30.dp, top = 26.dp, end = 40.dp)
        )
    }
}

/** Barra superior: marca, abas, busca, recarregar, configurações e perfil. */
@Composable
private fun BarraTopoTv(
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
    memoria: MemoriaFoco,
    /** Recebe o foco do botão de busca, quando informado. */
    focoBusca: FocusRequester?,
    modifier: Modifier,
) {
    // All five tabs come from the same conteudo lambda. The first tab is marked active and its
    // click does nothing, since it is the current screen. The search button gets the entry
    // FocusRequester only when focoBusca is non-null, which happens when inicial is
    // FocoInicial.BUSCA. Every control is registered in memoria under a "topo:" key.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(espacoBarraTv(LocalEscala.current.pct).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // --- marca ---
        MarcaTexto(22.sp, Modifier.padding(end = 6.dp))

        // --- abas: encolhem na escala grande; senão, rolagem horizontal ---
        val grande = LocalEscala.current.pct >= 150
        // Set through the FileiraEncolhe callback. Once true, quebra becomes false and the
        // scrolling row is used instead. Nothing in the scrolling branch sets it back, so the
        // fallback lasts while this bar stays composed.
        var estouro by remember { mutableStateOf(false) }
        // At pct 150 with no overflow, quebra is true and tab labels may wrap to three lines. At
        // pct 100 it is false: single-line labels in a horizontally scrolling row.
        val quebra = grande && !estouro
        // As 5 abas; podem estourar a largura disponível.
        val conteudo: @Composable () -> Unit = {
            AbaTopo(stringResource(R.string.inicio_inicio), 18.sp, 10.dp,
                Modifier.lembrarFoco(memoria, "topo:inicio"),
                quebra, true) {}
            AbaTopo(stringResource(R.string.inicio_tv_ao_vivo), 18.sp, 10.dp,
                Modifier.lembrarFoco(memoria, "topo:aovivo"),
                quebra, false) { ir(Tela.AoVivo()) }
            AbaTopo(stringResource(R.string.inicio_filmes), 18.sp, 10.dp,
                Modifier.lembrarFoco(memoria, "topo:filmes"),
                quebra, false) { ir(Tela.Filmes()) }
            AbaTopo(stringResource(R.string.inicio_series), 18.sp, 10.dp,
                Modifier.lembrarFoco(memoria, "topo:series"),
                quebra, false) { ir(Tela.Series()) }
            AbaTopo(stringResource(R.string.inicio_futebol), 18.sp, 10.dp,
                Modifier.lembrarFoco(memoria, "topo:futebol"),
                quebra, false) { ir(Tela.Futebol) }
        }
        // Both branches take weight(1f), so the tabs use the space left after the brand and the
        // action buttons.
        if (quebra) {
            // Escala grande: a fileira encolhe as abas; se não couber, avisa para cair na rolagem.
            FileiraEncolhe(Modifier.weight(1f), 18.dp, 8.dp, { estouro = it }, conteudo)
        } else {
            // Padrão: tamanhos normais com rolagem horizontal.
            Row(
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) { conteudo() }
        }

        // --- busca ---
        BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar),
            aoClicar = { ir(Tela.Busca()) },
            modifier = (if (focoBusca != null) Modifier.focusRequester(focoBusca) else Modifier).lembrarFoco(memoria, "topo:busca"))
        // --- recarregar a lista (ciano, ao lado da busca) ---
        BotaoIcone(Icons.Filled.Refresh, stringResource(R.string.inicio_recarregar_a_lista),
            aoClicar = recarregar,
            modifier = Modifier.lembrarFoco(memoria, "topo:recarregar"), cor = Cor.ciano)
        // --- configurações (ao lado do recarregar) ---
        BotaoIcone(Icons.Outlined.Settings, stringResource(R.string.inicio_configuracoes),
            aoClicar = { ir(Tela.Config) },
            modifier = Modifier.lembrarFoco(memoria, "topo:config"))
        // separador sutil
        Box(Modifier.width(1.dp).height(28.dp).background(Cor.linha))
        // --- perfil ---
        val contPerfil = stringResource(R.string.inicio_trocar_perfil)
        // The focus ring uses the same 10.dp.esc() rounding as the avatar corners, so the ring
        // follows the avatar's outline.
        val formaBtn = RoundedCornerShape(10.dp.esc())
        // The symbol occupies two thirds of the avatar. At the base size of 36.dp.esc(), that is
        // about 24dp before scaling.
        Rosto(
            icone = perfil.icone,
            modifier = Modifier.size(36.dp.esc()).lembrarFoco(memoria, "topo:perfil")
                .focoTv(formaBtn)
                .semantics { contentDescription = contPerfil }
                .clickable(onClick = aoTrocarPerfil),
            cantos = 10.dp.esc(),
            escala = 0.6666667f,
        )
    }
}

/**
 * Uma aba do topo.
 */
@Composable
private fun AbaTopo(
    texto: String,
    tamanho: TextUnit,
    cantos: Dp,
    modifier: Modifier = Modifier,
    quebra: Boolean = false,
    ativa: Boolean = false,
    aoClicar: () -> Unit,
) {
    // clip comes before clickable, so the press indication stays inside the rounded shape. The
    // padding sits inside the clickable area, so the whole padded box responds to clicks.
    val forma = RoundedCornerShape(cantos)
    Box(
        modifier = modifier
            .focoTv(forma)
            .clip(forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 4.dp, vertical = 8.dp),
    ) {
        // The active tab gets the full text color and ExtraBold; the others get the muted color
        // and Bold. quebra allows up to three lines.
        Text(
            text = texto,
            color = if (ativa) Cor.texto else Cor.textoSuave,
            fontSize = tamanho,
            fontWeight = if (ativa) FontWeight.ExtraBold else FontWeight.Bold,
            maxLines = if (quebra) 3 else 1,
        )
    }
}

/**
 * Returns null when the metadata has no season count. Otherwise qtd serves as both the plural
 * selector and the format argument; for 3, the plural form for 3 is chosen and filled in with 3.
 */
@Composable
fun textoTemporadas(p: PartesMeta): String? {
    val qtd = p.temporadas ?: return null
    return pluralStringResource(R.plurals.inicio_temporadas, qtd, qtd)
}

/** Linha de metadados do título: tipo, ano/lançamento, temporadas/duração, nota e gênero. */
@Composable
private fun MetaTv(
    meta: PartesMeta,
    lancamento: String?,
    modifier: Modifier,
) {
    // Season text, when present, takes the place of the duration in the line.
    val qtd = textoTemporadas(meta)
    FlowRow(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // listOfNotNull drops the missing parts. For a series without lancamento, this shows the
        // type, the year and the season text, in that order.
        listOfNotNull(meta.tipo, lancamento ?: meta.ano, qtd ?: meta.duracao)
            .forEach { Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        // The rating gets its own row so the star icon stays next to the number when the FlowRow
        // wraps.
        meta.nota?.let {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(Icons.Filled.Star, null, Modifier.size(14.dp.esc()), tint = Cor.ciano)
                Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The genre comes last and wraps to the next line first when space runs out.
        meta.genero?.let { Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

/** Botão "Assistir agora": fundo claro quando claro; ciano caso contrário. */
@Composable
private fun BotaoAssistir(
    aoClicar: () -> Unit,
    modifier: Modifier,
    tamanho: TextUnit,
    preenchimento: PaddingValues,
    claro: Boolean,
    cantos: Dp,
    icone: Dp,
    espaco: Dp,
) {
    // claro pairs the light fill Cor.texto with Cor.fundo for the ink; otherwise the fill is ciano
    // with Cor.tinta. The same flag is passed to focoTv.
    val forma = RoundedCornerShape(cantos)
    val tinta = if (claro) Cor.fundo else Cor.tinta
    Row(
        modifier.focoTv(forma, claro)
            .clip(forma)
            .background(if (claro) Cor.texto else Cor.ciano)
            .clickable(onClick = aoClicar)
            .padding(preenchimento),
        horizontalArrangement = Arrangement.spacedBy(espaco, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon size is scaled through esc(), while the font size arrives fixed from the
        // caller.
        Icon(Icons.Filled.PlayArrow, null, Modifier.size(icone.esc()), tint = tinta)
        Text(
            stringResource(R.string.inicio_assista_agora),
            color = tinta,
            fontSize = tamanho,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
    }
}

@Composable
private fun BotaoDetalhes(modifier: Modifier = Modifier, aoClicar: () -> Unit) {
    // It has no focoTv modifier and is placed only in the upright phone layout. There it opens
    // FilmeDetalhe for the featured item.
    val forma = RoundedCornerShape(10.dp)
    Box(
        modifier
            .clip(forma)
            .background(Color(0x1FF1F6FF))
            .border(1.dp, Cor.linha, forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 19.dp.esc(), vertical = 14.dp.esc()),
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.inicio_detalhes), fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Atalho de futebol em forma de pílula: mostra a bola e, quando [soBola] é falso, também o texto.
 */
@Composable
private fun PilulaFutebol(soBola: Boolean = false, aoClicar: () -> Unit) {
    // Pílula escura com borda clara; bola na cor de texto padrão do app (Cor.texto).
    val forma = RoundedCornerShape(999.dp)
    // The string is read here in composable scope because the semantics lambda is not composable
    // and cannot call stringResource. It is read even when unused.
    val txtFutebol = stringResource(R.string.futebol_futebol)
    Row(
        Modifier
            .clip(forma)
            .background(Color(0x9906223F))
            .border(1.dp, Color(0x4DAFC6E6), forma)
            // Só com a bola não há texto visível, então a descrição dá o nome acessível.
            .then(if (soBola) Modifier.semantics { contentDescription = txtFutebol } else Modifier)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The ball is always drawn. The visible label uses R.string.inicio_futebol, while the
        // accessible name for the ball-only case uses R.string.futebol_futebol.
        Bola(16.dp.esc(), Cor.texto)
        if (!soBola) {
            Text(stringResource(R.string.inicio_futebol), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun PontosCarrossel(total: Int, atual: Int) {
    // Draws nothing when there are fewer than two entries or when atual falls outside 0 until
    // total. With total 5 and atual 2, five dots are drawn and the third is wide.
    if (total < 2 || atual !in 0 until total) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The active dot is 22.dp wide and the others are 7.dp. RoundedCornerShape(50) turns each
        // into a pill or a circle.
        repeat(total) { i ->
            val ativo = i == atual
            Box(
                modifier = Modifier
                    .size(width = if (ativo) 22.dp else 7.dp, height = 7.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (ativo) Cor.texto else Cor.textoSuave.copy(alpha = 0.45f))
            )
        }
    }
}

/** Funde as bordas esquerda/baixo pra transparente. */
private fun Modifier.bordasSuaves(esquerda: Float, baixo: Float): Modifier =
    this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Offscreen compositing puts the content in its own layer, so the DstIn rectangles
            // fade only this art and not whatever is drawn behind it. The content is drawn first
            // and the masks after, because DstIn keeps the existing pixels scaled by the mask's
            // alpha.
            drawContent()
            // Fades in from transparent at the left edge to opaque at fraction esquerda of the
            // width. Every caller in this code passes 0f, so the branch is skipped.
            if (esquerda > 0f) {
                drawRect(
                    Brush.horizontalGradient(0f to Color.Transparent, esquerda to Color.Black),
                    blendMode = BlendMode.DstIn
                )
            }
            // With baixo 0.30, the art stays fully opaque down to 70% of its height and fades to
            // transparent at the bottom edge. 0.10 starts the fade at 90%.
            if (baixo > 0f) {
                drawRect(
                    Brush.verticalGradient((1f - baixo) to Color.Black, 1f to Color.Transparent),
                    blendMode = BlendMode.DstIn
                )
            }
        }

/**
 * The icon is drawn only when non-null. Every caller here passes null and 0.dp, so only the text
 * appears.
 */
@Composable
internal fun TituloSecao(icone: ImageVector?, texto: String, tamanho: TextUnit, tamanhoIcone: Dp, modifier: Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icone != null) {
            Icon(icone, null, tint = Cor.texto, modifier = Modifier.size(tamanhoIcone.esc()))
        }
        Text(texto, fontSize = tamanho, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Shows streaming cards in a lazy horizontal row. Cards are keyed by nome, so names must be unique
 * within the list, because LazyRow rejects duplicate keys. Phone layouts leave foco, memoria and
 * aoFocar null, and none of the focus routing then applies.
 */
@Composable
internal fun FileiraStreaming(
    cartoes: List<CartaoStreaming>,
    largura: Dp,
    altura: Dp,
    texto: TextUnit,
    cantos: Dp,
    gap: Dp,
    margem: Dp,
    folga: Dp,
    ir: (Tela) -> Unit,
    foco: FocusRequester? = null,
    memoria: MemoriaFoco? = null,
    aoFocar: (() -> Unit)? = null,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = margem, vertical = folga),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // The key is the card name, so each card keeps its remembered focused state when the list
        // order changes.
        itemsIndexed(cartoes, key = { _, c -> c.nome }) { i, cartao ->
            var focado by remember { mutableStateOf(false) }
            // The focused card is raised with zIndex 1 so it draws above its neighbors.
            CartaoStreamingVisual(
                cartao.nome, cartao.cor, largura, altura, texto, cantos = cantos, logo = cartao.logoRes,
                modifier = Modifier
                    .onFocusChanged { focado = it.isFocused }
                    .let { if (focado) it.zIndex(1f) else it }
                    .let {
                        // Card handling matches the exact strings "Biblioteca" and "Locadora". The
                        // requester and the left/right overrides are attached only when foco is
                        // non-null. restaurarFoco registers each card under its name in memoria.
                        if (cartao.nome == "Biblioteca" && foco != null) it.focusRequester(foco).focusProperties { left = FocusRequester.Cancel; right = FocusRequester.Cancel } else it
                    }
                    .jogarEsquerda(if (cartao.nome == "Locadora") foco else null)
                    .jogarDireita(if (cartao.nome == "Biblioteca") foco else null)
                    .restaurarFoco(chave = cartao.nome, memoria = memoria)
                    .let { base ->
                        if (aoFocar != null) base.onFocusChanged { st -> if (st.isFocused) aoFocar() } else base
                    }
                    .focoTv(RoundedCornerShape(cantos))
                    .clickable { ir(Tela.Streaming(cartao.nome, cartao.chaves)) },
            )
        }
    }
}

/**
 * Poster row used for both new films and new series. When foco is given, every poster sends D-pad
 * left to it; when memoria is given, each poster is remembered under its kind-and-id key.
 */
@Composable
internal fun FileiraNovos(
    novos: List<Item>,
    largura: Dp,
    altura: Dp,
    cantos: Dp,
    gap: Dp,
    margem: Dp,
    folga: Dp,
    ir: (Tela) -> Unit,
    aoFocar: (() -> Unit)? = null,
    foco: FocusRequester? = null,
    memoria: MemoriaFoco? = null,
) {
    // The row pads its content by margem horizontally and folga vertically, and spaces posters by
    // gap.
    LazyRow(
        contentPadding = PaddingValues(horizontal = margem, vertical = folga),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Chave combina o tipo e o id, pois ids de tipos diferentes podem coincidir.
        itemsIndexed(novos, key = { _, f -> "${f.kind.name}${f.id}" }) { i, f ->
            var focado by remember { mutableStateOf(false) }
            // Series open SerieDetalhe and every other kind opens FilmeDetalhe. The key is built
            // as kind name followed by id, so a series with id 10 and a film with id 10 produce
            // different strings.
            CapaPoster(
                f, largura, altura, cantos = cantos,
                aoClicar = { ir(if (f.kind == Kind.SERIES) Tela.SerieDetalhe(f) else Tela.FilmeDetalhe(f)) },
                modifier = Modifier
                    .onFocusChanged { focado = it.isFocused }
                    .let { if (focado) it.zIndex(1f) else it }
                    .jogarEsquerda(foco)
                    .restaurarFoco(chave = "${f.kind.name}${f.id}", memoria = memoria)
                    .let { base ->
                        if (aoFocar != null) base.onFocusChanged { st -> if (st.isFocused) aoFocar() } else base
                    },
            )
        }
    }
}

/** Manda o D-pad para a esquerda em [alvo]; null não muda nada. */
private fun Modifier.jogarEsquerda(alvo: FocusRequester?): Modifier =
    if (alvo == null) this else focusProperties { left = alvo }

/** Manda o D-pad para a direita em [alvo]; null não muda nada. */
private fun Modifier.jogarDireita(alvo: FocusRequester?): Modifier =
    if (alvo == null) this else focusProperties { right = alvo }

/** Lembra o foco sob [chave] na [memoria] (e volta a ele), quando há memória. */
private fun Modifier.restaurarFoco(chave: String, memoria: MemoriaFoco?): Modifier =
    if (memoria == null) this else lembrarFoco(memoria, chave)

/** Início (home) no porte celular: hero do destaque por cima, "Escolha seu streaming" +
 * "Novos filmes" + "Novas séries" por baixo, e a barra de abas inferior fixa. */
@Composable
private fun InicioEmPe(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
) {
    // The content scrolls vertically with 100.dp of bottom padding, so the last row can scroll
    // clear of the fixed bottom tab bar drawn over it.
    val escala = LocalEscala.current
    val d = e.destaque
    // The scrolling column and the bottom bar share this Box, so the bar stays in place while the
    // column scrolls underneath it.
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 100.dp),
        ) {

            // ---- hero do destaque (arte + topo + título/meta + botões) ----
            Box(Modifier.fillMaxWidth()) {

                // fundo da seção: brilho atrás da arte + arte do destaque com véu no fundo azul de
                // carregamento (Cor.fundoAzulCarregar). A arte é limitada à PRÓPRIA seção
                // (matchParentSize + wrapContentHeight(Top)): não estica a composição.
                Box(Modifier.matchParentSize().wrapContentHeight(Alignment.Top, unbounded = true)) {
                    // The 560.dp glow box is taller than the 500.dp art, so the glow extends below
                    // where the art fades out.
                    Box(
                        Modifier.fillMaxWidth().height(560.dp).brilhoAtras(
                            cx = 0.5f,
                            cy = 0.25892857f,
                            paradas = BrilhoInicio,
                        )
                    )
                    // deBaixo is set and the bottom 10% of the art is faded. The art covers the
                    // top of the hero while the title sits 300.dp down.
                    ArteDestaqueComVeu(
                        imagem = d?.arte?.url,
                        modifier = Modifier.fillMaxWidth().height(500.dp).bordasSuaves(0f, 0.10f),
                        fundo = Cor.fundoAzulCarregar,
                        veu = Cor.fundo,
                        ate = 0.55f,
                        deBaixo = true,
                        poster = d?.arte?.ehPoster == true,
                    )
                }

                // topo (por cima do brilho e da arte): marca + pílula de futebol + ícones + avatar
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 18.dp, top = 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(if (escala.pct > 100) 8.dp else 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the brand take the spare width, pushing the pill, icons and
                    // avatar to the right edge.
                    MarcaTexto(
                        modifier = Modifier.weight(1f),
                        tamanho = 18.sp,
                    )
                    // Below pct 150 only the ball is shown; at 150 or more the pill also shows its
                    // text.
                    PilulaFutebol(
                        soBola = escala.pct < 150,
                        aoClicar = { ir(Tela.Futebol) },
                    )
                    // The search and reload icons here are fixed at 22.dp and carry no focus
                    // memory.
                    BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar), { ir(Tela.Busca()) }, tamanho = 22.dp)
                    BotaoIcone(
                        Icons.Filled.Refresh,
                        stringResource(R.string.inicio_recarregar_a_lista),
                        recarregar,
                        tamanho = 22.dp,
                        cor = Cor.ciano,
                    )
                    // The description is read in composable scope before the semantics block,
                    // because that block cannot call stringResource.
                    val descTroca = stringResource(R.string.inicio_trocar_perfil)
                    // The avatar size is a fixed 32.dp here, while the TV and landscape layouts
                    // scale it through esc().
                    Rosto(
                        perfil.icone,
                        Modifier
                            .size(32.dp)
                            .semantics { contentDescription = descTroca }
                            .clickable(onClick = aoTrocarPerfil),
                        cantos = 9.dp,
                        escala = 0.6875f,
                    )
                }

                // título + meta + botões centralizados abaixo do topo
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 18.dp, top = 300.dp)
                        .heightIn(min = 200.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // The title block starts 300.dp below the top of the hero, over the lower part
                    // of the art.
                    if (d != null) {
                        val titulo = Formatos.tituloLimpo(d.item.name)
                        TituloLogo(
                            nome = titulo,
                            logo = d.logo,
                            tamanho = 52.sp,
                            alturaLogo = 96.dp,
                            centralizado = true,
                        )
                        // The line is built from the same parts as on TV, but collapsed by
                        // linhaCurta into one centered string.
                        val meta = Formatos.partes(d.item, d.meta)
                        Text(
                            meta.linhaCurta(textoTemporadas(meta)),
                            color = Cor.textoSuave,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
                        )
                        // botões empilhados com escala de texto grande (pct >= 150); lado a lado nas demais.
                        if (escala.pct >= 150) {
                            // At pct 150 or more the buttons stack at full width. The button
                            // passes claro = false, so it is ciano with Cor.tinta ink.
                            Column(
                                Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                BotaoAssistir({ ir(Tela.Player(d.item)) }, Modifier.fillMaxWidth(), tamanho = 15.sp, preenchimento = PaddingValues(13.dp.esc()), claro = false, cantos = 10.dp, icone = 12.dp, espaco = 8.dp)
                                BotaoDetalhes(Modifier.fillMaxWidth(), { ir(Tela.FilmeDetalhe(d.item)) })
                            }
                        } else {
                            // IntrinsicSize.Min sets the row to the taller button's height, and
                            // both buttons fillMaxHeight, so they end up the same height.
                            Row(
                                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                BotaoAssistir({ ir(Tela.Player(d.item)) }, Modifier.weight(1f).fillMaxHeight(), tamanho = 15.sp, preenchimento = PaddingValues(13.dp.esc()), claro = false, cantos = 10.dp, icone = 12.dp, espaco = 8.dp)
                                BotaoDetalhes(Modifier.fillMaxHeight(), { ir(Tela.FilmeDetalhe(d.item)) })
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                    } else {
                        // The null check on novos picks between the loading message and the
                        // empty-list message.
                        Recado(
                            stringResource(if (e.novos == null) R.string.inicio_carregando else R.string.inicio_sua_lista_ainda_nao_tem_filmes_novos),
                            Modifier.padding(top = 40.dp),
                        )
                    }
                }
            }

            // ---- Escolha seu streaming + Novos filmes + Novas séries ----
            val cartoes = e.cartoes.orEmpty()
            // Each section is drawn only when its list is non-empty, and null counts as empty
            // through orEmpty.
            if (cartoes.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_escolha_seu_streaming),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(start = 18.dp, bottom = 10.dp),
                )
                FileiraStreaming(
                    cartoes = cartoes,
                    largura = 160.dp,
                    altura = 90.dp,
                    texto = 13.sp,
                    cantos = 12.dp,
                    gap = 10.dp,
                    margem = 18.dp,
                    folga = 0.dp,
                    ir = ir,
                )
            }
            val novos = e.novos.orEmpty()
            // The 18.dp top gap is added only when the streaming section sits above this one.
            if (novos.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_novos_filmes),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(
                        start = 18.dp,
                        top = if (cartoes.isNotEmpty()) 18.dp else 0.dp,
                        bottom = 10.dp,
                    ),
                )
                FileiraNovos(
                    novos = novos,
                    altura = 144.dp,
                    largura = 96.dp,
                    cantos = 8.dp,
                    gap = 10.dp,
                    margem = 18.dp,
                    folga = 0.dp,
                    ir = ir,
                )
            }
            // The gap above this section is dropped only when both sections above are empty.
            val series = e.series.orEmpty()
            if (series.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_novas_series),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(
                        start = 18.dp,
                        top = if (cartoes.isEmpty() && novos.isEmpty()) 0.dp else 18.dp,
                        bottom = 10.dp,
                    ),
                )
                FileiraNovos(
                    novos = series,
                    altura = 144.dp,
                    largura = 96.dp,
                    cantos = 8.dp,
                    gap = 10.dp,
                    margem = 18.dp,
                    folga = 0.dp,
                    ir = ir,
                )
            }
        }

        // barra de abas inferior, fixa (não rola com o conteúdo)
        BarraAbasCel(AbaCel.INICIO, ir, Modifier.align(Alignment.BottomCenter))
    }
}

// DEITADO (celular/tablet): barra única com marca, abas, Buscar/Recarregar/Config e o
// avatar (cujo clique troca de perfil), hero do destaque e fileiras rolando à esquerda.
@Composable
private fun InicioDeitado(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit
) {
    // Lays out the landscape screen. The top bar scrolls together with the content, and nothing
    // registers focus memory or entry focus, unlike the TV layout.
    val escala = LocalEscala.current
    val d = e.destaque
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        // Coluna única rolável: topo e conteúdo rolam juntos.
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // Brilho atrás do hero.
            Box(Modifier.fillMaxWidth().height(380.dp).brilhoAtras(0.7156398f, 0.39473686f, BrilhoInicio))

            // Arte de fundo do destaque com véu e bordas suaves.
            ArteDestaqueComVeu(
                imagem = d?.arte?.url,
                fundo = Cor.fundoAzulCarregar,
                veu = Cor.fundo,
                modifier = Modifier.fillMaxWidth().height(300.dp).bordasSuaves(0f, 0.25f),
                ate = 0.6f,
                poster = d?.arte?.ehPoster == true
            )

            // This column is drawn over the glow and the art because it comes after them in the
            // same Box.
            Column {
                // === Barra única: marca, abas e ações. ===
                Row(
                    Modifier.fillMaxWidth().padding(start = 44.dp, end = 44.dp, top = 14.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Marca; Buscar fica fora da rolagem das abas.
                    MarcaTexto(tamanho = 15.sp, modifier = Modifier.padding(end = 4.dp))
                    // Abas rolam na horizontal quando não cabem.
                    Row(
                        Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The first tab is active and its click does nothing, because it is the
                        // current screen. The remaining tabs navigate through ir.
                        AbaTopo(stringResource(R.string.inicio_inicio), 14.sp, 8.dp, ativa = true, aoClicar = {})
                        AbaTopo(stringResource(R.string.inicio_ao_vivo), 14.sp, 8.dp, aoClicar = { ir(Tela.AoVivo()) })
                        AbaTopo(stringResource(R.string.inicio_filmes), 14.sp, 8.dp, aoClicar = { ir(Tela.Filmes()) })
                        AbaTopo(stringResource(R.string.inicio_series), 14.sp, 8.dp, aoClicar = { ir(Tela.Series()) })
                    AbaTopo(stringResource(R.string.inicio_futebol), 14.sp, 8.dp, aoClicar = { ir(Tela.Futebol) })
                    }
                    // The action buttons sit outside the tab scroller, so they stay visible
                    // however many tabs overflow.
                    BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar), { ir(Tela.Busca()) })
                    BotaoIcone(Icons.Filled.Refresh, stringResource(R.string.inicio_recarregar_a_lista), recarregar, cor = Cor.ciano)
                    BotaoIcone(Icons.Outlined.Settings, stringResource(R.string.inicio_configuracoes), { ir(Tela.Config) })
                    // Avatar: o clique troca de perfil.
                    val trocarPerfil = stringResource(R.string.inicio_trocar_perfil)
                    // Positional arguments: corner radius 9.dp.esc() and symbol fraction 0.625 of
                    // the avatar size.
                    Rosto(
                        perfil.icone,
                        Modifier.size(32.dp.esc()).semantics { contentDescription = trocarPerfil }.clickable(onClick = aoTrocarPerfil),
                        9.dp.esc(), 0.625f
                    )
                }

                // === Conteúdo: hero + fileiras ===
                Column(Modifier.padding(top = 20.dp, bottom = 24.dp)) {
                    // Hero: info do destaque à esquerda, arte como fundo.
                    Column(
                        Modifier
                            .heightIn(min = 186.dp).padding(start = 44.dp, bottom = if (d != null) 24.dp else 0.dp)
                            .width(360.dp)
                    ) {
                        // The same three states as the other layouts: a featured title, loading
                        // while novos is null, or an empty list.
                        if (d != null) {
                            val nome = Formatos.tituloLimpo(d.item.name)
                            TituloLogo(nome = nome, logo = d.logo, tamanho = 50.sp, alturaLogo = 80.dp)
                            // Linha de metadados (com temporadas, se série), estrela em ciano.
                            val partes = Formatos.partes(d.item, d.meta)
                            // comEstrelaCiano takes the short meta line and returns the text
                            // passed to Text, which is drawn at 11.sp.
                            Text(
                                comEstrelaCiano(partes.linhaCurta(textoTemporadas(partes))),
                                Modifier.padding(top = 8.dp, bottom = 6.dp),
                                fontSize = 11.sp, fontWeight = FontWeight.Bold
                            )
                            // Sinopse em até 2 linhas.
                            val sinopse = d.meta.plot
                            // The synopsis is shown only when the scale allows it and the plot is
                            // non-blank, capped at two lines.
                            if (!escala.escondeSinopse) {
                                if (!sinopse.isNullOrBlank()) Text(
                                    sinopse, Modifier.padding(bottom = 10.dp),
                                    color = Cor.textoSuave, fontSize = 11.sp, lineHeight = 16.5.sp,
                                    overflow = TextOverflow.Ellipsis, maxLines = 2
                                )
                            }
                            // Botão Assistir abre o destaque.
                            val abrir = remember(ir, d) { { abrirDestaque(ir, d) } }
                            // abrir is remembered with ir and d as keys, so the same lambda
                            // instance is reused until either changes. It routes through
                            // abrirDestaque to the player.
                            BotaoAssistir(abrir, Modifier, tamanho = 13.sp,
                                preenchimento = PaddingValues(horizontal = 18.dp.esc(), vertical = 9.dp.esc()),
                                claro = true, cantos = 8.dp, icone = 11.dp, espaco = 8.dp)
                        } else {
                            Recado(
                                if (e.novos == null) stringResource(R.string.inicio_carregando)
                                else stringResource(R.string.inicio_sua_lista_ainda_nao_tem_filmes_novos),
                                tamanho = 13.sp
                            )
                        }
                    }
                    // Fileiras: streaming (cartões 160x90), filmes novos e séries novas.
                    val cartoes = e.cartoes ?: emptyList()
                    // Positional arguments: 160.dp wide, 90.dp tall, 12.sp text, 12.dp corners,
                    // 10.dp gap, 44.dp margin, 0.dp vertical padding.
                    if (cartoes.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_escolha_seu_streaming), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp))
                        FileiraStreaming(cartoes, 160.dp, 90.dp, 12.sp, 12.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                    val novos = e.novos ?: emptyList()
                    // FileiraNovos takes the width before the height, so posters are 96.dp wide
                    // and 144.dp tall, the same size as in the upright layout.
                    if (novos.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_novos_filmes), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp, top = if (cartoes.isEmpty()) 0.dp else 18.dp))
                        FileiraNovos(novos, 96.dp, 144.dp, 8.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                    val series = e.series ?: emptyList()
                    // The top gap is added when either section above has content; otherwise this
                    // section sits directly under the hero.
                    if (series.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_novas_series), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp,
                                top = if (cartoes.isNotEmpty() || novos.isNotEmpty()) 18.dp else 0.dp))
                        FileiraNovos(series, 96.dp, 144.dp, 8.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                }
            }
        }
    }
}

/** Toca o destaque (o botão "Assistir"). */
private fun abrirDestaque(ir: (Tela) -> Unit, d: Destaque) = ir(Tela.Player(d.item))
