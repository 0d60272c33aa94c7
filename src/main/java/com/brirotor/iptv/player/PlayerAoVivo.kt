/*
 * Plays one live channel full screen with a Media3 player and lets the remote or touch zap through
 * a channel list, show an auto-hiding button bar and open a side panel with the program guide. All
 * state lives in remembered Compose variables: indice picks the current item from lista, anterior
 * feeds the previous-channel button, visivel and toque drive the hiding bar, and recarga forces a
 * reload. Key events pass through onPreviewKeyEvent into RegrasControleAoVivo, which decides
 * whether to swallow a key, show the bar or change channel. A change of index changes atual.url,
 * which restarts the effect that loads the stream. Two disposable effects attach an error listener
 * and a lifecycle observer and hand back objects that run on disposal.
 */
package com.brirotor.iptv.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.player.RegrasControleAoVivo.Acao
import com.brirotor.iptv.player.RegrasControleAoVivo.Tecla
import com.brirotor.iptv.telas.aovivo.rememberProgramas
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalModoLeve
import com.brirotor.iptv.tema.focoTv
import java.util.TimeZone
import kotlinx.coroutines.delay

/** A tecla do controle, abstraída para [RegrasControleAoVivo]. */
private fun tecla(ev: KeyEvent): Tecla = when (ev.key) {
    Key.DirectionUp -> Tecla.CIMA
    Key.DirectionDown -> Tecla.BAIXO
    Key.DirectionLeft -> Tecla.ESQUERDA
    Key.DirectionRight -> Tecla.DIREITA
    // All three confirm keys map to OK, so the rules treat them alike; every unmapped key becomes
    // OUTRA.
    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> Tecla.OK
    else -> Tecla.OUTRA
}

/**
 * Player de TV ao vivo em tela cheia: toca [canal] e zapeia pela lista [canais] (cima/baixo, pulando
 * os sem endereço), com a barra de informação do EPG ([BarraInfoAoVivo]) e a barra de botões
 * ([BotaoAoVivo]), que some sozinha após [RegrasControleAoVivo.ESCONDER_MS].
 */
@Composable
fun PlayerAoVivo(familia: Familia, conta: Conta, canal: Item, canais: List<Item>, voltar: () -> Unit) {
    // Used to build the player and by FavStore.toggle.
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current
    val tv = familia == Familia.TV
    // An empty list falls back to the channel being played, so lista always has at least one item
    // and lista[indice] has an element to return.
    val lista = canais.ifEmpty { listOf(canal) }
    // Starts at canal's position by id; if the id is not in the list, indexOfFirst gives -1 and
    // coerceAtLeast turns it into 0. The remember has no key, so a later canal argument does not
    // move the index.
    var indice by remember { mutableIntStateOf(lista.indexOfFirst { it.id == canal.id }.coerceAtLeast(0)) }
    // Stays null until the first channel change; while null the CANAL_ANTERIOR button is filtered
    // out of the bar.
    var anterior by remember { mutableStateOf<Int?>(null) }
    var visivel by remember { mutableStateOf(false) }
    // Carries the swallow state from one key event to the next, as returned by
    // RegrasControleAoVivo.engolir.
    var engolindo by remember { mutableStateOf(false) }
    // Every interaction bumps this counter. It is a key of the hide-timer effect, so each bump
    // restarts the countdown.
    var toque by remember { mutableIntStateOf(0) }
    // Bumped only by RECARREGAR. As a key of the load effect, it reloads the same url.
    var recarga by remember { mutableIntStateOf(0) }
    var programacao by remember { mutableStateOf(false) }
    // Saveable, so the zoom mode chosen with ZOOM survives recreation of the screen.
    var modo by rememberSaveable { mutableStateOf(ModoTela.ORIGINAL) }
    // Kept as a plain MutableState because OuvinteErroAoVivo receives the holder itself, while the
    // load effect also writes it.
    val erro = remember { mutableStateOf(false) }
    val focoTela = remember { FocusRequester() }
    val focoBotoes = remember { FocusRequester() }
    // Read again on every recomposition, so it follows indice.
    val atual = lista[indice]

    ModoTelaCheia(familia)
    // Remembered without keys, so one player serves the whole life of this composable and later
    // changes to leve do not rebuild it.
    val exo = remember { AjustesMedia3.player(ctx, leve) }
    // Whatever LiberarExoAoVivo does with the player and listener runs when this effect is
    // disposed.
    DisposableEffect(exo) {
        val ouvinte = OuvinteErroAoVivo(erro)
        exo.addListener(ouvinte)
        LiberarExoAoVivo(exo, ouvinte)
    }
    val ciclo = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(ciclo, exo) {
        // Ao voltar do fundo, o canal segue do ponto atual da transmissão.
        val obs = LifecycleEventObserver { _, ev ->
            if (ev == Lifecycle.Event.ON_STOP) exo.pause()
            // The item-count check makes ON_START do nothing after a blank url cleared the items.
            if (ev == Lifecycle.Event.ON_START && exo.mediaItemCount > 0) { exo.seekToDefaultPosition(); exo.play() }
        }
        ciclo.addObserver(obs)
        // Returning this object makes Compose remove the observer when ciclo or exo changes, or
        // when the screen leaves.
        RemoverObservadorAoVivo(ciclo, obs)
    }
    // Keyed on both the url and recarga, so either a channel change or a reload restarts loading.
    LaunchedEffect(atual.url, recarga) {
        val url = atual.url
        // Also clears an earlier error: moving from a blank-url channel to one with an address
        // sets erro back to false.
        erro.value = url.isNullOrBlank()
        // Clearing the items keeps the previous channel from playing behind the error message.
        if (url.isNullOrBlank()) exo.clearMediaItems() else {
            exo.setMediaItem(MediaItem.fromUri(url)); exo.prepare(); exo.play()
        }
    }
    // Each change of toque cancels the running delay and starts a new one, so the bar hides
    // ESCONDER_MS after the last interaction, not after the first.
    LaunchedEffect(visivel, toque) {
        if (visivel) { delay(RegrasControleAoVivo.ESCONDER_MS); visivel = false }
    }
    LaunchedEffect(visivel, programacao) {
        // The short delay gives the bar's buttons time to be composed before focus is requested;
        // runCatching absorbs a failure when the target is not yet attached. While the guide is
        // open, focus is left to the panel.
        delay(60)
        if (!programacao) runCatching { (if (visivel) focoBotoes else focoTela).requestFocus() }
    }

    // anterior is computed before indice changes, so the rules see the old index next to the new
    // one.
    fun irPara(novo: Int) {
        anterior = RegrasControleAoVivo.anteriorDepoisDaTroca(indice, novo, anterior)
        indice = novo
    }
    // Only channels with a non-blank url qualify, so zapping skips channels without an address.
    fun zap(delta: Int) = irPara(RegrasControleAoVivo.zapComEndereco(indice, delta, lista.size) { !lista[it].url.isNullOrBlank() })

    // engolir runs on every event, KeyUp included, so the swallow state stays in step. A consumed
    // event, any non-KeyDown event and any key while the guide is open return e.consumir. In that
    // last case unconsumed keys reach the panel.
    val teclas: (KeyEvent) -> Boolean = { ev ->
        val t = tecla(ev)
        val e = RegrasControleAoVivo.engolir(t == Tecla.OK, ev.type == KeyEventType.KeyUp, engolindo)
        engolindo = e.engolindo
        if (e.consumir || ev.type != KeyEventType.KeyDown || programacao) e.consumir else {
            // Only key-downs that reach an action restart the hide timer.
            toque++
            when (val acao = RegrasControleAoVivo.acao(t, visivel)) {
                // The new swallow state comes from engolirDepoisDe, so the rules decide whether
                // the rest of the press that opened the bar is eaten.
                Acao.MOSTRAR -> { visivel = true; engolindo = RegrasControleAoVivo.engolirDepoisDe(acao, t); true }
                // Up moves to the previous list position (-1), down to the next (+1), both through
                // the address filter in zap.
                Acao.CANAL_ACIMA -> { zap(-1); true }
                Acao.CANAL_ABAIXO -> { zap(1); true }
                // Returning false lets the key go on to normal focus handling, such as moving
                // between bar buttons.
                Acao.NADA -> false
            }
        }
    }
    // Back first closes the bar when the rules say so; only otherwise does it leave through
    // voltar.
    BackHandler { if (RegrasControleAoVivo.voltarFechaBarra(visivel)) visivel = false else voltar() }

    // A preview handler runs on this ancestor before the focused children. Zapping therefore still
    // works while a bar button has focus. The click has no indication and toggles the bar.
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .onPreviewKeyEvent(teclas)
            .focusRequester(focoTela).focusable()
            .clickable(remember { MutableInteractionSource() }, null) { toque++; visivel = !visivel },
    ) {
        TelaVideo(exo, modo)
        // Shown over the video whenever the url is blank or the listener has flagged a failure; TV
        // and phone get different texts.
        if (erro.value) {
            Column(Modifier.align(Alignment.Center).padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.player_ao_vivo_erro_titulo), color = Cor.texto, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Text(
                    stringResource(if (tv) R.string.player_ao_vivo_erro_texto else R.string.player_ao_vivo_erro_texto_cel),
                    color = Cor.textoSuave, fontSize = 16.sp,
                )
            }
        }
        // Always composed; it is only told whether the controls are showing.
        BarraInfoAoVivo(conta, atual, controlesVisiveis = visivel, modifier = Modifier.align(Alignment.BottomCenter))
        AnimatedVisibility(visivel, Modifier.align(Alignment.BottomCenter)) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // i counts positions after the filter, so the first button that remains gets
                    // focoBotoes.
                    BotaoAoVivo.entries.filter { it != BotaoAoVivo.CANAL_ANTERIOR || anterior != null }.forEachIndexed { i, b ->
                        val rotulo = when (b) {
                            BotaoAoVivo.AO_VIVO -> R.string.player_ao_vivo_botao_ao_vivo
                            // FavStore.isFav is read during composition, so the label follows the
                            // favourite state of the current channel.
                            BotaoAoVivo.FAVORITAR -> if (FavStore.isFav(atual)) R.string.player_ao_vivo_botao_nos_favoritos else R.string.player_ao_vivo_botao_favoritar
                            BotaoAoVivo.PROGRAMACAO -> R.string.player_ao_vivo_botao_programacao
                            BotaoAoVivo.CANAL_ANTERIOR -> R.string.player_ao_vivo_botao_canal_anterior
                            BotaoAoVivo.ZOOM -> R.string.player_ao_vivo_botao_zoom
                            BotaoAoVivo.RECARREGAR -> R.string.player_ao_vivo_botao_recarregar
                        }
                        val forma = RoundedCornerShape(10.dp)
                        Text(
                            stringResource(rotulo),
                            (if (i == 0) Modifier.focusRequester(focoBotoes) else Modifier)
                                .focoTv(forma).clip(forma).background(Color(0x33F1F6FF))
                                .clickable {
                                    // A click also restarts the hide timer.
                                    toque++
                                    when (b) {
                                        // Jumps to the default position of the live stream and
                                        // resumes, as on return from the background.
                                        BotaoAoVivo.AO_VIVO -> { exo.seekToDefaultPosition(); exo.play() }
                                        BotaoAoVivo.FAVORITAR -> FavStore.toggle(ctx, atual)
                                        BotaoAoVivo.PROGRAMACAO -> programacao = true
                                        // Goes through irPara, so anterior is updated by the same
                                        // rule as a zap.
                                        BotaoAoVivo.CANAL_ANTERIOR -> anterior?.let { irPara(it) }
                                        BotaoAoVivo.ZOOM -> modo = modo.proximo()
                                        // Restarts the load effect even when the url is unchanged.
                                        BotaoAoVivo.RECARREGAR -> recarga++
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            color = Cor.texto, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // The arrow and back-key hints are shown on TV only.
                if (tv) {
                    Text(
                        "↑↓ " + stringResource(R.string.player_ao_vivo_dica_troca_de_canal) +
                            "   ←→ " + stringResource(R.string.player_ao_vivo_dica_escolhe) +
                            "   " + stringResource(R.string.player_ao_vivo_tecla_voltar) + " " + stringResource(R.string.player_ao_vivo_dica_fecha),
                        color = Cor.textoSuave, fontSize = 13.sp,
                    )
                }
            }
        }
        if (programacao) {
            // Remembered while the panel is open, so the displayed times keep one zone.
            val fuso = remember { TimeZone.getDefault() }
            // Requests the full guide for the channel; a null result becomes an empty list.
            val progs = rememberProgramas(conta, atual.id, completo = true).orEmpty()
            // Seconds, not milliseconds, as passed to GradeEpg alongside program times; it is
            // taken again on each recomposition.
            val agora = System.currentTimeMillis() / 1000
            PainelLateral(stringResource(R.string.player_ao_vivo_botao_programacao), tv, { programacao = false }, Modifier.align(Alignment.CenterEnd)) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The program on air, when there is one, goes first, followed by what aSeguir
                    // returns for the 20 it is given.
                    items(listOfNotNull(GradeEpg.noAr(progs, agora)) + GradeEpg.aSeguir(progs, agora, 20)) { p ->
                        Text(GradeEpg.hora(p.inicio, fuso) + "  " + p.titulo, Modifier.focoTv(RoundedCornerShape(8.dp)).focusable().padding(8.dp), color = Cor.texto)
                    }
                }
            }
        }
    }
}
