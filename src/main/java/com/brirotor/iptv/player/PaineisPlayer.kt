/*
 * Side panels for the video player, all drawn inside PainelLateral, a fixed-width drawer with a
 * title row and close button. PainelEpisodios lists a season's episodes and reports the picked one
 * to the caller. PainelFaixas builds audio and subtitle options from the groups in n.faixas and
 * writes the user's choice back into the ExoPlayer's trackSelectionParameters. PainelDiagnostico
 * polls the player once a second while composed. Each panel waits 60 ms and then requests focus on
 * one element, so D-pad navigation on TV starts inside the panel.
 */
package com.brirotor.iptv.player

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import coil.compose.AsyncImage
import com.brirotor.iptv.Episode
import com.brirotor.iptv.dados.EpTmdb
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import kotlinx.coroutines.delay

/** Painel lateral (gaveta) com título, botão de fechar e conteúdo em coluna. */
@Composable
fun PainelLateral(
    titulo: String,
    tv: Boolean,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
    focoFechar: FocusRequester? = null,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // While the panel is composed, the system back action closes it rather than reaching screens
    // below.
    BackHandler(onBack = aoFechar)
    Column(
        modifier
            .fillMaxHeight()
            .width(if (tv) 420.dp else 320.dp)
            .background(Color(0xF7041629))
            .drawBehind {
                // borda sutil na lateral esquerda pra separar do vídeo
                drawLine(Cor.linha, Offset(0f, 0f), Offset(0f, size.height), strokeWidth = 1.dp.toPx())
            }
            .padding(horizontal = if (tv) 24.dp else 16.dp, vertical = if (tv) 30.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the leftover width, which pushes the close button to
            // the right edge.
            Text(titulo, modifier = Modifier.weight(1f), fontSize = (if (tv) 24 else 18).sp, fontWeight = FontWeight.ExtraBold)
            Box(
                Modifier
                    .size(if (tv) 40.dp else 34.dp)
                    .let { if (focoFechar != null) it.focusRequester(focoFechar) else it }
                    .focoTv(CircleShape)
                    .clip(CircleShape)
                    .background(Color(0x1FF1F6FF))
                    .clickable(onClick = aoFechar),
                contentAlignment = Alignment.Center,
            ) { Text("×", fontSize = 18.sp) }
        }
        // The content runs in the Column's scope, so it shares the 12 dp spacing and the drawer
        // padding.
        conteudo()
    }
}

/** Lista de episódios da temporada. */
@Composable
fun PainelEpisodios(
    temporada: String,
    eps: List<Episode>,
    atualId: String,
    tv: Boolean,
    tmdb: Map<String, EpTmdb>,
    aoEscolher: (Episode) -> Unit,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val foco = remember { FocusRequester() }
    // começa rolado até perto do episódio atual
    val idx = eps.indexOfFirst { it.id == atualId }.coerceAtLeast(0)
    // The list opens two rows above the current episode to show some context, for example idx 5
    // gives a first visible row of 3. An idx of 0 or 1 gives 0.
    val estado = rememberLazyListState(initialFirstVisibleItemIndex = (idx - 2).coerceAtLeast(0))

    // The short delay lets the list place the current item before focus is requested. runCatching
    // absorbs the failure when the requester is not attached yet, for example with an empty list
    // or the current item not composed.
    LaunchedEffect(Unit) {
        delay(60)
        runCatching { foco.requestFocus() }
    }

    PainelLateral("Temporada $temporada", tv, aoFechar, modifier) {
        LazyColumn(state = estado, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are keyed by episode id, so ids must be unique within eps because LazyColumn
            // rejects duplicate keys.
            itemsIndexed(eps, key = { _, e -> e.id }) { i, e ->
                val atual = e.id == atualId
                // Focus state is kept per row and drives the title's size and weight below.
                var focado by remember { mutableStateOf(false) }
                val forma = RoundedCornerShape(10.dp)
                // TMDB's image has precedence per episode, falling back to the episode's own.
                val capa = tmdb[e.id]?.still ?: e.image
                // The label has the form "E3  Title", with two spaces between the number and the
                // title. It is also used as the image's content description.
                val rotulo = "E${e.num}  " + e.title
                Row(
                    Modifier
                        .fillMaxWidth()
                        .focoTv(forma)
                        .let { if (i == idx) it.focusRequester(foco) else it }
                        .onFocusChanged { focado = it.isFocused }
                        .clip(forma)
                        .background(if (atual) Cor.card else Color.Transparent)
                        .clickable { aoEscolher(e) }
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(
                        Modifier.size(80.dp, 46.dp)
                            .clip(RoundedCornerShape(8.dp)).background(Cor.raso),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Without a TMDB still or an episode image, a play glyph fills the
                        // thumbnail box.
                        if (capa != null) {
                            AsyncImage(model = capa, contentDescription = rotulo, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                        } else Text("▶", color = Cor.textoSuave)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(
                            rotulo,
                            maxLines = 2,
                            fontSize = (if (focado) 15 else 13).sp,
                            fontWeight = if (atual || focado) FontWeight.Bold else FontWeight.Normal,
                            color = if (atual) Cor.ciano else Color.Unspecified,
                        )
                        // A summary appears only when TMDB has a non-blank one. It is cut to 110
                        // characters plus an ellipsis, so 150 characters show as 110 + "…" and 100
                        // show unchanged.
                        tmdb[e.id]?.resumo?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                it.take(110) + if (it.length > 110) "…" else "",
                                maxLines = 3, color = Cor.textoSuave, fontSize = 11.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Escolher uma faixa = habilita o tipo e fixa o override no grupo; desligar a legenda = desabilita o tipo texto.
// Via TrackSelectionParameters + override.
private fun escolherFaixa(n: NucleoPlayer, g: Tracks.Group, i: Int) {
    // The current parameters are rebuilt, so other settings survive. Re-enabling the type undoes a
    // previous desligarLegenda, and setOverrideForType replaces any override already set for this
    // track type.
    n.exo.trackSelectionParameters = n.exo.trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(g.type, false)
        .setOverrideForType(TrackSelectionOverride(g.mediaTrackGroup, i))
        .build()
}

private fun desligarLegenda(n: NucleoPlayer) {
    n.exo.trackSelectionParameters = n.exo.trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        .build()
}

/** Linha clicável do painel de faixas. [selecionada] = opção selecionada. */
@Composable
private fun OpcaoFaixa(nome: String, selecionada: Boolean, modifier: Modifier = Modifier, aoEscolher: () -> Unit) {
    val forma = RoundedCornerShape(10.dp)
    Row(
        modifier
            .fillMaxWidth()
            .focoTv(forma)
            .clip(forma)
            .background(if (selecionada) Cor.card else Color.Transparent)
            .clickable(onClick = aoEscolher)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 22 dp slot keeps names aligned whether or not the check mark is drawn.
        Text(if (selecionada) "✓" else "", modifier = Modifier.width(22.dp), color = Cor.ciano, fontWeight = FontWeight.Bold)
        Text(nome, fontSize = 15.sp, fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
fun PainelFaixas(
    n: NucleoPlayer,
    tv: Boolean,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(60)
        runCatching { foco.requestFocus() }
    }

    // The groups are read during composition, so the option lists and selection marks reflect them
    // as of the latest recomposition.
    val grupos = n.faixas.groups
    // Audio names include the channel count. Subtitles pass 0 channels to nomeFaixa.
    val audios = faixasDe(grupos, C.TRACK_TYPE_AUDIO, comCanais = true)
    val legendas = faixasDe(grupos, C.TRACK_TYPE_TEXT, comCanais = false)
    // "Sem legenda" counts as selected when the text type is disabled or no supported subtitle
    // track is selected. This includes the case where there are no subtitles at all.
    val semLegenda = n.exo.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT) ||
        legendas.none { (gr, i, _) -> gr.isTrackSelected(i) }

    PainelLateral("Áudio e legenda", tv, aoFechar, modifier) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item { Text("Áudio", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Cor.textoSuave) }
            if (audios.isEmpty()) item { Text("Faixa única", color = Cor.textoSuave, fontSize = 14.sp) }
            // The first audio option receives the initial focus.
            itemsIndexed(audios) { i, (gr, ti, nome) ->
                OpcaoFaixa(
                    nome = nome,
                    selecionada = gr.isTrackSelected(ti),
                    modifier = if (i == 0) Modifier.focusRequester(foco) else Modifier,
                ) { escolherFaixa(n, gr, ti) }
            }

            item { Text("Legenda", modifier = Modifier.padding(top = 10.dp), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Cor.textoSuave) }
            item {
                OpcaoFaixa(
                    "Sem legenda", semLegenda,
                    modifier = if (audios.isEmpty()) Modifier.focusRequester(foco) else Modifier,
                ) { desligarLegenda(n) }
            }
            itemsIndexed(legendas) { _, (gr, ti, nome) ->
                OpcaoFaixa(nome, !semLegenda && gr.isTrackSelected(ti)) { escolherFaixa(n, gr, ti) }
            }
        }
    }
}

// Faixas suportadas do tipo pedido, com nome legível (canais só quando pedido) e nomes repetidos tornados únicos.
private fun faixasDe(grupos: List<Tracks.Group>, tipo: Int, comCanais: Boolean): List<FaixaOpcao> {
    // Tracks of the requested type are flattened across groups into triples of group, track index
    // within that group, and display name. Unsupported tracks are skipped, and the in-group index
    // is also passed to nomeFaixa.
    val pares = grupos.filter { it.type == tipo }.flatMap { gr ->
        (0 until gr.length).filter { gr.isTrackSupported(it) }.map { i ->
            val f = gr.getTrackFormat(i)
            Triple(gr, i, RegrasPlayer.nomeFaixa(f.language, f.label, if (comCanais) f.channelCount else 0, i))
        }
    }
    // The de-duplicated names are read back by position, so nomesUnicos must return a list of the
    // same length and order.
    val nomes = RegrasPlayer.nomesUnicos(pares.map { it.third })
    // Each FaixaOpcao is destructured in PainelFaixas as group, track index and name.
    return pares.mapIndexed { i, p -> FaixaOpcao(p.first, p.second, nomes[i]) }
}

/** Diagnóstico da reprodução: resolução, codec, bitrate, buffer e servidor, atualizado a cada segundo. */
@Composable
fun PainelDiagnostico(
    n: NucleoPlayer,
    tv: Boolean,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val foco = remember { FocusRequester() }
    // The list starts empty, so until the first tick the panel shows only the hint text.
    var linhas by remember { mutableStateOf(listOf<String>()) }

    LaunchedEffect(Unit) {
        delay(60)
        runCatching { foco.requestFocus() }
        // The loop ends only when the effect's coroutine is cancelled as the panel leaves
        // composition. delay is where cancellation takes effect.
        while (true) {
            val f = n.exo.videoFormat
            // Before a video format exists, diagnostico receives 0x0, a null codec and a bitrate
            // of -1.
            val w = f?.width ?: 0
            val h = f?.height ?: 0
            // The codecs string is preferred, with the sample MIME type as the fallback.
            val codec = (f?.codecs ?: f?.sampleMimeType)
            val br = f?.bitrate ?: -1
            // The buffer ahead is the buffered position minus the playback position in
            // milliseconds, for example 42000 − 30000 = 12000.
            val buffer = n.exo.bufferedPosition - n.exo.currentPosition
            // host is null when there is no URL or when parsing throws.
            val host = n.url?.let { runCatching { Uri.parse(it).host }.getOrNull() }
            linhas = RegrasPlayer.diagnostico(w, h, codec, br, buffer, host)
            delay(1000)
        }
    }

    // Passing foco as focoFechar puts the initial focus on the close button.
    PainelLateral("Diagnóstico", tv, aoFechar, modifier, focoFechar = foco) {
        linhas.forEach { Text(it, fontSize = if (tv) 16.sp else 13.sp) }
        Text(
            "Se travar muito, troque a DNS nos Ajustes ou fale com o seu revendedor.",
            color = Cor.textoSuave, fontSize = if (tv) 13.sp else 11.sp,
        )
    }
}
