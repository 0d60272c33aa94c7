package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.CartaoStreamingVisual
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.RolagemMinima
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.telas.pecas.pedirFoco
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.esc
import kotlinx.coroutines.launch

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
    LaunchedEffect(semConteudo) { if (semConteudo) pedirFoco(focoVoltar) }

    val barra = esc(72.dp)
    val escopo = rememberCoroutineScope()
    val rolagem = rememberScrollState()
    // Height of the visible area in pixels, updated on resize; zero until the first layout, so
    // scroll math using it is only exact after that.
    val alturaArea = remember { mutableIntStateOf(0) }
    // Rola a coluna para mostrar a linha com o topo e a altura informados.
    val rolarPara: (Int, Int) -> Unit = remember(escopo, rolagem) {
        { topo, alturaLinha ->
            escopo.launch(block = TelaStreamingStreamingTvRolarParaClosure1x1x1(rolagem, topo, alturaLinha, alturaArea))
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
        CompositionLocalProvider(LocalBringIntoViewSpec provides especPadrao,
            content = TelaStreamingStreamingTvClosure3x1x2x1(e, abrir, abrirGenero, memoria, rolarPara, escala,
                topoTop, alturaTop, top, aoEscolher, escopo, rolagem, foco, alturaArea))
      }
      }
      // This bar is drawn after the scrolling column, so it sits on top of the content's left
      // edge; the column's start padding of the same width keeps cards from hiding under it.
      Column(Modifier.width(barra).fillMaxHeight().background(e.barra)
        .padding(top = 22.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
          CartaoStreamingVisual(e.nome, e.cor, 52.dp, 52.dp, semEscala(9.sp), raio = 12.dp, simbolo = e.simbolo,
              booster = true)
          BotaoCirculo(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.streaming_voltar), voltar,
              Modifier.focusRequester(focoVoltar), tamanhoIcone = 18.dp)
          BotaoCirculo(Icons.Filled.Search, stringResource(R.string.streaming_buscar_neste_streaming),
              remember(ir) { { ir(Tela.Busca()) } }, lembrarFoco(Modifier, memoria, "buscar"), tamanhoIcone = 18.dp)
      }
    }
}
