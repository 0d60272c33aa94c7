package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.telas.comum.FocoInicial
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.pecas.ArteDestaqueComVeu
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.telas.pecas.brilhoAtras
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.pecas.paradasDestaque
import com.brirotor.iptv.telas.pecas.rolagemMinima
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.localEscala

// Paradas do brilho de fundo da tela inicial.
private val BrilhoInicio = paradasDestaque(Cor.fundo, 0.55f, 0.8f)

@Composable
private fun InicioTv(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
    aoFocarAssistir: (Boolean) -> Unit
) {
    val escala = localEscala.current
    val foco = remember { FocusRequester() }
    // Memória do foco, guardada por tela.
    val memoria = rememberNaTela("foco") { com.brirotor.iptv.telas.pecas.MemoriaFoco() }
    // Qual controle recebe o foco de entrada — decidido pelo que a página tem.
    val inicial = Inicio.focoInicial(
        temDestaques = !e.cartoes.isNullOrEmpty(),
        temNovos = !e.novos.isNullOrEmpty()
    )
    // Quando destaques, novos e séries já chegaram, devolve o foco guardado.
    val pronto = e.cartoes != null && e.novos != null && e.series != null
    // Keyed on pronto, so the effect re-runs only when every row has arrived; asking for focus
    // earlier would point at rows that are not yet composed.
    androidx.compose.runtime.LaunchedEffect(pronto) {
        if (pronto) memoria.devolver(foco)
    }
    val escopo = androidx.compose.runtime.rememberCoroutineScope()
    val rolagem = androidx.compose.foundation.rememberScrollState()
    // Must be read here, outside the provider below, or it would already hold rolagemMinima when
    // passed back to the rows.
    val especPadrao = androidx.compose.foundation.gestures.LocalBringIntoViewSpec.current
    // Altura real da área rolável, usada no tamanho das capas de Novos.
    val alturaArea = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Posição/altura reais das fileiras, medidas no conteúdo.
    val topoNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val alturaNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val topoSeries = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val alturaSeries = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    val tituloNovos = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // alturaArea and tituloNovos both start at 0, so the first pass sizes the covers from zero
    // heights. The covers are recomputed once onSizeChanged and the row measurements fill these
    // states in.
    val capaNovos = with(androidx.compose.ui.platform.LocalDensity.current) {
        Inicio.capaNovos(escala.pct, alturaArea.intValue.toDp(), tituloNovos.intValue.toDp(), 18f)
    }
    val d = e.destaque
    val globo = brilhoAtras(
        Modifier.fillMaxSize().background(Cor.fundo),
        0.6796875f, 0.3888889f, BrilhoInicio
    )
    // Shape order sets stacking: the hero art is painted first, the scrolling content over it, and
    // the top bar last, so the bar stays on top of both and receives clicks.
    Box(modifier = globo, contentAlignment = Alignment.TopStart) {
        // Arte do destaque atrás do conteúdo, com a base suavizada.
        ArteDestaqueComVeu(
            arte = d?.arte?.url,
            largura = Modifier.fillMaxWidth().height(560.dp)
                .bordasSuaves(esquerda = 0f, baixo = 0.30f),
            fundoCarregamento = Cor.fundoAzulCarregar,
            veu = Cor.fundo,
            opacidadeAfundo = 0.60f,
            inteiraSePequena = d?.arte?.ehPoster == true
        )
        // The 124.dp top padding reserves room for the top bar, which is drawn later at top 26.dp
        // over this column.
        Column(
            modifier = Modifier.fillMaxSize().padding(top = 124.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        // Destaque: não rola.
        val heroAlt = 338.dp;
        // heightIn(min) keeps the hero from collapsing while it loads or shows a short message, so
        // the scrolling area below it does not jump upward.
        Column(
            modifier = Modifier.heightIn(min = heroAlt).padding(start = 30.dp).width(560.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With no highlight, the branch on e.novos tells apart a page still loading (null)
            // from one that loaded with no new titles (empty list).
            if (d != null) {
                TituloLogo(
                    nome = Formatos.tituloLimpo(d.item.name),
                    logo = d.logo, maxSize = 88.sp, maxLarguraLogo = 140.dp,
                    escondido = d.estudio
                )
                MetaTv(Formatos.partes(d.item, d.meta), d.lancamento,
                    Modifier.padding(top = 16.dp, bottom = 10.dp))
                val sinopse = d.meta.plot
                // The synopsis is dropped when the scale asks to hide it or the text is blank, so
                // the hero never shows an empty line.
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
                    // Keyed "assistir" so the shared memory can send focus back to this button
                    // when the screen is reopened.
                    val fcB = lembrarFoco(Modifier, memoria, "assistir")
                    BotaoAssistir(
                        aoClicar = { ir(Tela.Player(d.item)) },
                        modifier = fcB.onFocusChanged { aoFocarAssistir(it.isFocused) },
                        // Fonte fixa; o preenchimento acompanha a escala.
                        tamanho = 15.sp,
                        preenchimento = PaddingValues(horizontal = esc(26.dp), vertical = esc(13.dp)),
                        claro = true, cantos = 10.dp, icone = 13.dp, espaco = 10.dp
                    )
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
                com.brirotor.iptv.telas.pecas.rolagemMinima
        ) {
        // weight(1f) gives this column whatever height the hero leaves, and onSizeChanged sits
        // before verticalScroll, so alturaArea is the visible viewport height and not the full
        // scrolled content.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .onSizeChanged { alturaArea.intValue = it.height }
                .verticalScroll(rolagem)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.foundation.gestures.LocalBringIntoViewSpec provides especPadrao
        ) {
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
