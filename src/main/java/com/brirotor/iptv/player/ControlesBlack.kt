/*
 * A full-screen black player UI built on a NucleoPlayer. PlayerBlack draws the video, an error or
 * loading state, and an auto-hiding overlay with the title, time bar and round buttons. A quick
 * time bar appears while barraRapida is set. Visibility and both timers are driven by visivel,
 * barraRapida and the toque counter, which every tap or press bumps to restart the timers. Sizes
 * come from one of two Medidas sets chosen by family, and espelharNaTv is a separate helper that
 * opens system cast settings.
 */
package com.brirotor.iptv.player

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import kotlinx.coroutines.delay

/**
 * TV sizes are larger than the phone set throughout; for example, the main button is 72 dp against
 * 56 dp, and the title is 30 sp against 18 sp.
 */
private val MEDIDAS_TV = Medidas(
    topoX = 48.dp, topoY = 32.dp, voltar = 48.dp, rotulo = 14.sp, titulo = 30.sp, sub = 18.sp,
    volH = 0.dp, volV = 0.dp, volBarra = 0.dp, volTrilho = 0.dp, volBola = 0.dp, volFonte = 0.sp, volIcone = 0.dp,
    barraFundo = 200.dp, barraX = 48.dp, trilho = 6.dp, bola = 14.dp, tempoFonte = 16.sp, tempoTopo = 8.dp,
    botoesFundo = 24.dp, circulo = 56.dp, principal = 72.dp, icone = 28.dp, rotuloBotao = 13.sp, rotuloGap = 6.dp,
    voltarIcone = 28.dp,
)

/**
 * Phone sizes, used for every family other than Familia.TV.
 */
private val MEDIDAS_CEL = Medidas(
    topoX = 16.dp, topoY = 12.dp, voltar = 40.dp, rotulo = 11.sp, titulo = 18.sp, sub = 13.sp,
    volH = 0.dp, volV = 0.dp, volBarra = 0.dp, volTrilho = 0.dp, volBola = 0.dp, volFonte = 0.sp, volIcone = 0.dp,
    barraFundo = 140.dp, barraX = 16.dp, trilho = 4.dp, bola = 10.dp, tempoFonte = 12.sp, tempoTopo = 4.dp,
    botoesFundo = 12.dp, circulo = 44.dp, principal = 56.dp, icone = 22.dp, rotuloBotao = 10.sp, rotuloGap = 4.dp,
    voltarIcone = 22.dp,
)

/**
 * Maps each button to its icon, and only PLAY depends on state. The when is an exhaustive
 * expression over BotaoPlayer, so a new button kind must get an icon here before this compiles.
 */
private fun icone(b: BotaoPlayer, tocando: Boolean): ImageVector = when (b) {
    BotaoPlayer.VOLTAR10 -> Icons.Filled.Replay10
    BotaoPlayer.PLAY -> if (tocando) Icons.Filled.Pause else Icons.Filled.PlayArrow
    BotaoPlayer.AVANCAR10 -> Icons.Filled.Forward10
    BotaoPlayer.TELA -> Icons.Filled.AspectRatio
    BotaoPlayer.AUDIO -> Icons.Filled.Subtitles
    BotaoPlayer.DIAGNOSTICO -> Icons.Filled.Info
    BotaoPlayer.ESPELHAR -> Icons.Filled.Cast
    BotaoPlayer.PROXIMO -> Icons.Filled.SkipNext
    BotaoPlayer.EPISODIOS -> Icons.Filled.VideoLibrary
}

/**
 * O player de filme/série em tela cheia: vídeo, topo com título, barra de tempo e botões, que somem
 * sozinhos ([RegrasPlayer.esconderEm]), e as teclas do controle remoto. Os botões de salto e de
 * tocar/pausar agem aqui; os demais vão para [onButton]. [content] desenha o painel aberto.
 */
@Composable
fun PlayerBlack(
    familia: Familia,
    nucleo: NucleoPlayer,
    carregando: String,
    titulo: String,
    subtitulo: String?,
    buttons: List<BotaoPlayer>,
    mode: ModoTela,
    panelOpen: Boolean,
    onButton: (BotaoPlayer) -> Unit,
    onVoltar: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // Only Familia.TV counts as TV. Every other family gets phone sizes, always-visible button
    // labels, and a Back press that leaves at once.
    val tv = familia == Familia.TV
    val m = if (tv) MEDIDAS_TV else MEDIDAS_CEL
    // Here toque is used only as an effect key, so incrementing it restarts the hide and quick-bar
    // timers.
    val toque = remember { mutableIntStateOf(0) }
    // The overlay starts visible each time the player enters composition.
    val visivel = remember { mutableStateOf(true) }
    val barraRapida = remember { mutableStateOf(false) }
    // focoTela belongs to the outer Box, which handles remote keys; focoPlay goes on the single
    // button at RegrasPlayer.focoInicial.
    val focoTela = remember { FocusRequester() }
    val focoPlay = remember { FocusRequester() }
    // Tracks which round button has focus; on TV only that button shows its label.
    var focado by remember { mutableStateOf<BotaoPlayer?>(null) }
    // This is either a wait for delay or null; null means the overlay does not auto-hide for the
    // current playing and panel state.
    val esconder = RegrasPlayer.esconderEm(nucleo.tocando, panelOpen)

    // A posição só é relida por atualizar(): meio segundo basta para o relógio da barra.
    LaunchedEffect(nucleo) { while (true) { nucleo.atualizar(); delay(500) } }
    // Restarts whenever visibility, toque or esconder changes, so each interaction gets a full
    // fresh wait. For example, with a 5 s wait, a tap 2 s in bumps toque, cancels the old wait and
    // starts a new 5 s one.
    LaunchedEffect(visivel.value, toque.intValue, esconder) {
        if (visivel.value && esconder != null) { delay(esconder); visivel.value = false }
    }
    // Uses the same restart trick: while the quick bar is on, every toque change resets its 2 s
    // countdown, so it stays until 2 s after the last bump.
    LaunchedEffect(barraRapida.value, toque.intValue) {
        if (barraRapida.value) { delay(2_000); barraRapida.value = false }
    }
    // Barra aberta: foco no PLAY; fechada: na tela, que recebe as teclas.
    LaunchedEffect(visivel.value, panelOpen) {
        // requestFocus throws if the requester is not attached yet, for example while
        // AnimatedVisibility is still bringing the buttons in, and runCatching absorbs that. While
        // a panel is open, focus is left alone.
        if (!panelOpen) runCatching { (if (visivel.value) focoPlay else focoTela).requestFocus() }
    }
    // Na TV o Voltar recolhe a barra primeiro.
    BackHandler { if (tv && visivel.value) visivel.value = false else onVoltar() }

    // onPreviewKeyEvent comes before focusable, so remote keys reach TeclasControlesBlack first
    // whenever focus is on this Box or any child. The handler receives !panelOpen along with the
    // shared state it may change. clickable passes a null indication, so tapping the video draws
    // no ripple.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(TeclasControlesBlack(nucleo, !panelOpen, toque, visivel, barraRapida))
            .focusRequester(focoTela)
            .focusable()
            .clickable(remember { MutableInteractionSource() }, null) {
                // A tap toggles the overlay and bumps toque, so the hide timer starts over.
                toque.intValue++; visivel.value = !visivel.value
            },
    ) {
        // The video is drawn first, so everything after it sits on top.
        TelaVideo(nucleo.exo, mode)
        // The error branch wins. The spinner shows only without an error, while playback is wanted
        // but not running and has not finished.
        when {
            nucleo.erro -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Não deu para abrir este vídeo agora.", color = Cor.texto, fontSize = m.titulo)
                Text(
                    "Tentar de novo",
                    Modifier.padding(top = 16.dp).focoTv(CircleShape).clip(CircleShape).background(Cor.card)
                        .clickable { nucleo.tentarDeNovo() }.padding(horizontal = 20.dp, vertical = 10.dp),
                    color = Cor.texto, fontWeight = FontWeight.Bold,
                )
            }
            !nucleo.tocando && nucleo.querTocar && !nucleo.terminou ->
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = Cor.ciano)
        }
        // The overlay fades in and out. It fills the Box but draws only the top row and the bottom
        // controls.
        AnimatedVisibility(visivel.value, Modifier.fillMaxSize(), enter = fadeIn(), exit = fadeOut()) {
            Box(Modifier.fillMaxSize()) {
                Row(
                    Modifier.fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent)))
                        .padding(horizontal = m.topoX, vertical = m.topoY),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Box(
                        Modifier.size(m.voltar).focoTv(CircleShape).clip(CircleShape).clickable(onClick = onVoltar),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar", Modifier.size(m.voltarIcone), tint = Cor.texto) }
                    Column {
                        // The carregando label sits above the title, and both the title and the
                        // subtitle are cut to one line.
                        Text(carregando, color = Cor.textoSuave, fontSize = m.rotulo)
                        Text(titulo, color = Cor.texto, fontSize = m.titulo, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                        if (subtitulo != null) Text(subtitulo, color = Cor.textoSuave, fontSize = m.sub, maxLines = 1)
                    }
                }
                Column(
                    Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                        .padding(top = m.botoesFundo, bottom = m.botoesFundo),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BarraTempo(nucleo, m)
                    // Spacing is three label gaps: 18 dp on TV and 12 dp on phone.
                    Row(
                        Modifier.padding(top = m.botoesFundo),
                        horizontalArrangement = Arrangement.spacedBy(m.rotuloGap * 3),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Buttons keep the caller's order. The one at the index focoInicial
                        // returns carries focoPlay; if no index matches, requestFocus fails inside
                        // runCatching and focus stays put.
                        buttons.forEachIndexed { i, b ->
                            BotaoRedondoPlayer(
                                rotulo = RegrasPlayer.rotulo(b, tv, nucleo.mostraPausar, mode),
                                icone = icone(b, nucleo.mostraPausar),
                                principal = b == BotaoPlayer.PLAY,
                                mostrarRotulo = !tv || focado == b,
                                m = m,
                                modifier = if (i == RegrasPlayer.focoInicial(buttons)) Modifier.focusRequester(focoPlay) else Modifier,
                                aoFocar = { if (it) focado = b else if (focado == b) focado = null },
                            ) {
                                // Every press restarts the hide timer first. The two skips and
                                // play/pause act on nucleo directly, and every other button goes
                                // to onButton.
                                toque.intValue++
                                when (b) {
                                    // Going back passes a negative RegrasPlayer.SALTO_MS to
                                    // saltar.
                                    BotaoPlayer.VOLTAR10 -> nucleo.saltar(-RegrasPlayer.SALTO_MS)
                                    BotaoPlayer.AVANCAR10 -> nucleo.saltar(RegrasPlayer.SALTO_MS)
                                    BotaoPlayer.PLAY -> nucleo.alternar()
                                    else -> onButton(b)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The quick bar appears only while the overlay is hidden, so the time bar is never drawn
        // twice.
        if (barraRapida.value && !visivel.value) {
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = m.botoesFundo)) { BarraTempo(nucleo, m) }
        }
        // content comes last, so an open panel draws above the video and the overlay.
        content()
    }
}

/** Tempo atual, trilho com o andamento e duração. */
@Composable
private fun BarraTempo(n: NucleoPlayer, m: Medidas) {
    // For example, posicao 30 000 and duracao 120 000 give 0.25. A position past the end is held
    // at 1, and a duration of zero or less gives 0 instead of dividing.
    val fracao = if (n.duracao > 0) (n.posicao.toFloat() / n.duracao).coerceIn(0f, 1f) else 0f
    Row(
        Modifier.fillMaxWidth().padding(horizontal = m.barraX, vertical = m.tempoTopo),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(RegrasPlayer.tempo(n.posicao), color = Cor.texto, fontSize = m.tempoFonte)
        // The track is a rounded translucent bar, and the cyan fill inside it takes the fraction
        // of its width.
        Box(Modifier.weight(1f).height(m.trilho).clip(CircleShape).background(Cor.texto.copy(alpha = 0.25f))) {
            Box(Modifier.fillMaxWidth(fracao).height(m.trilho).background(Cor.ciano))
        }
        Text(RegrasPlayer.tempo(n.duracao), color = Cor.texto, fontSize = m.tempoFonte)
    }
}

/** Botão redondo da barra; avisa [aoFocar] quando ganha ou perde o foco (e ao sair da tela). */
@Composable
private fun BotaoRedondoPlayer(
    rotulo: String,
    icone: ImageVector,
    principal: Boolean,
    mostrarRotulo: Boolean,
    m: Medidas,
    modifier: Modifier,
    aoFocar: (Boolean) -> Unit,
    aoClicar: () -> Unit,
) {
    // Keyed on Unit, so dispose reports false through the aoFocar passed on the first composition.
    DisposableEffect(Unit) { DesfocarBotaoRedondo(aoFocar) }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The caller's modifier comes first, so focoPlay's requester wraps everything else.
        // onFocusChanged sits before focoTv and clickable, so it observes the button's own focus
        // target.
        Box(
            modifier.size(if (principal) m.principal else m.circulo)
                .onFocusChanged { aoFocar(it.isFocused) }
                .focoTv(CircleShape).clip(CircleShape)
                .background(if (principal) Cor.ciano else Color(0x33F1F6FF))
                .clickable(onClick = aoClicar),
            contentAlignment = Alignment.Center,
        ) { Icon(icone, rotulo, Modifier.size(m.icone), tint = if (principal) Cor.tinta else Cor.texto) }
        // An empty string still takes a line, so buttons don't shift when TV focus moves between
        // them.
        Text(
            if (mostrarRotulo) rotulo else "", Modifier.padding(top = m.rotuloGap),
            color = Cor.textoSuave, fontSize = m.rotuloBotao, maxLines = 1,
        )
    }
}

/** Abre o espelhamento de tela do sistema (transmitir); sem ele, os ajustes de tela. */
fun espelharNaTv(ctx: Context) {
    // Tries cast settings first and falls back to display settings. The first startActivity that
    // does not throw wins, and if both throw, nothing happens.
    for (acao in listOf(Settings.ACTION_CAST_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS)) {
        // NEW_TASK lets this start from a Context that is not an Activity.
        val pedido = Intent(acao).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (runCatching { ctx.startActivity(pedido) }.isSuccess) return
    }
}
