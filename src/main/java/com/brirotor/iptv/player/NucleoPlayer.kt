package com.brirotor.iptv.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.brirotor.iptv.Item
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.conta.PrefsPlayer
import com.brirotor.iptv.nav.Familia

/**
 * Envolve o ExoPlayer e espelha o estado dele (`erro`, `tocando`, `terminou`, `faixas`,
 * `posicao`, `duracao`) em estado do Compose, por meio de um Player.Listener. A lógica pura
 * continua em [RegrasPlayer]; aqui só vivem os efeitos.
 */
class NucleoPlayer(ctx: Context, leve: Boolean, prefs: PrefsPlayer = PrefsPlayer(PrefsArmazem(ctx))) {
    /** O ExoPlayer de fato. */
    val exo: ExoPlayer = AjustesMedia3.player(ctx, leve, prefs).apply { playWhenReady = true }

    /**
     * Set only by the listener and cleared only by abrir, so it stays true through tocar or pausar
     * until a new load.
     */
    var erro by mutableStateOf(false); private set
    var tocando by mutableStateOf(false); private set
    var terminou by mutableStateOf(false); private set
    /** `playWhenReady` do Exo: a intenção de tocar, distinta de `tocando` — que também fica false enquanto buferiza. */
    var querTocar by mutableStateOf(true); private set
    /**
     * Refreshed only by atualizar (on state changes and seeks), not continuously during playback.
     */
    var posicao by mutableLongStateOf(0L); private set
    var duracao by mutableLongStateOf(0L); private set
    /** Faixas disponíveis do stream + a seleção corrente. */
    var faixas by mutableStateOf(Tracks.EMPTY); private set
    /**
     * Percent. It reaches the Exo divided by 100f, so 50 becomes 0.5f.
     */
    var volume by mutableIntStateOf(100); private set

    var url: String? = null; private set
    /**
     * Records playWhenReady rather than isPlaying, so a stream that was buffering when sent to the
     * background still resumes.
     */
    private var tocavaAntesDoFundo = false

    /** Espelha os eventos do Exo no estado observável e anota o resumo do vídeo quando as faixas ou o tamanho mudam. */
    private val ouvinte = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) { erro = true }
        override fun onIsPlayingChanged(isPlaying: Boolean) { tocando = isPlaying }
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) { querTocar = playWhenReady }
        // terminou is cleared only by abrir or by tocar after the end.
        override fun onPlaybackStateChanged(playbackState: Int) { if (playbackState == Player.STATE_ENDED) terminou = true; atualizar() }
        override fun onTracksChanged(tracks: Tracks) { faixas = tracks; anotarResumo() }
        override fun onVideoSizeChanged(videoSize: VideoSize) = anotarResumo()
    }

    init { exo.addListener(ouvinte) }

    private fun anotarResumo() {
        // With no video format (audio only, or not known yet), the previous summary is left as it
        // was.
        val f = exo.videoFormat ?: return
        RegrasPlayer.resumo(f.width, f.height, f.codecs ?: f.sampleMimeType, f.bitrate)?.let { UltimoVideo.resumo = it }
    }

    /** Carrega [novaUrl] e começa a tocar a partir de [inicioMs]. */
    fun abrir(novaUrl: String, inicioMs: Long) {
        url = novaUrl
        // Cleared before loading so the UI does not show the previous item's error or end state.
        erro = false
        terminou = false
        // The start position is passed with the item, so playback begins there without a separate
        // seek.
        exo.setMediaItem(MediaItem.fromUri(novaUrl), inicioMs)
        exo.prepare()
        exo.play()
    }

    /** Tenta de novo na mesma URL, a partir da posição atual. */
    fun tentarDeNovo() {
        val atual = url ?: return
        // Clamped so a negative position never becomes a negative start.
        abrir(atual, exo.currentPosition.coerceAtLeast(0))
    }

    fun tocar() {
        // Depois do fim, o ExoPlayer fica em STATE_ENDED e o play() não recomeça:
        // nesse caso volta ao começo antes de tocar.
        if (exo.playbackState == Player.STATE_ENDED) { exo.seekTo(0); terminou = false }
        exo.play()
    }

    fun pausar() = exo.pause()

    /** Se o botão central deve mostrar pausar, decidido em [RegrasPlayer.mostraPausar]. */
    val mostraPausar: Boolean get() = RegrasPlayer.mostraPausar(querTocar, terminou)

    /** Alterna play/pausa. */
    fun alternar() = if (mostraPausar) pausar() else tocar()

    /** Pausa ao ir para o fundo, lembrando se estava tocando. */
    fun irParaFundo() { tocavaAntesDoFundo = exo.playWhenReady; exo.pause() }

    /** Retoma, se tocava antes de ir para o fundo. */
    fun voltarDoFundo() { if (tocavaAntesDoFundo) exo.play(); tocavaAntesDoFundo = false }

    /**
     * atualizar right after the seek makes posicao reflect the jump immediately.
     */
    fun saltar(deltaMs: Long) { exo.seekTo(RegrasPlayer.saltar(exo.currentPosition, deltaMs, exo.duration)); atualizar() }
    fun irPara(ms: Long) { exo.seekTo(ms.coerceAtLeast(0)); atualizar() }

    /** Ajusta o volume do player em [passo], via [RegrasPlayer.volume]. */
    fun mudarVolume(passo: Int) { volume = RegrasPlayer.volume(volume, passo); exo.volume = volume / 100f }
    /**
     * A nonzero volume steps by minus itself down to 0. Unmuting always restores 100, not the
     * earlier level.
     */
    fun mudo() = mudarVolume(if (volume > 0) -volume else 100)

    /** Relê a posição e a duração do Exo. Se não há duração ainda, fica 0. */
    fun atualizar() {
        posicao = exo.currentPosition.coerceAtLeast(0L)
        // The Exo reports C.TIME_UNSET, which is negative, while the duration is unknown. That
        // maps to 0 here.
        duracao = exo.duration.takeIf { it > 0L } ?: 0L
    }

    /** Remove o ouvinte antes de liberar o Exo. */
    fun liberar() { exo.removeListener(ouvinte); exo.release() }
}

/** Cria e guarda o [NucleoPlayer] da tela: libera ao sair e pausa/retoma com o app em segundo plano. */
@Composable
fun rememberNucleoPlayer(modoLeve: Boolean): NucleoPlayer {
    val ctx = LocalContext.current
    val ciclo = LocalLifecycleOwner.current.lifecycle
    val nucleo = remember { NucleoPlayer(ctx, modoLeve) }
    DisposableEffect(nucleo) { LiberarNucleoPlayer(nucleo) }
    DisposableEffect(ciclo, nucleo) {
        val obs = LifecycleEventObserver { _, ev ->
            if (ev == Lifecycle.Event.ON_STOP) nucleo.irParaFundo()
            if (ev == Lifecycle.Event.ON_START) nucleo.voltarDoFundo()
        }
        ciclo.addObserver(obs)
        RemoverObservadorNucleo(ciclo, obs)
    }
    return nucleo
}

/** Tela sempre acesa enquanto o player está aberto; no celular, deitada. Ao sair, volta como era. */
@Composable
fun ModoTelaCheia(familia: Familia) {
    val view = LocalView.current
    val ctx = LocalContext.current
    DisposableEffect(familia) {
        view.keepScreenOn = true
        var c = ctx
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        val act = c as? Activity
        // A TV nunca tem a orientação forçada.
        val antes = if (familia == Familia.TV) null else act?.requestedOrientation
        if (antes != null) act?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        DesfazerTelaCheia(view, act, antes)
    }
}

/** Grava o progresso de [item] quando o app vai para o fundo e mais uma vez ao sair da tela. */
@Composable
fun SalvarProgresso(n: NucleoPlayer, item: Item) {
    val ctx = LocalContext.current
    val ciclo = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(n, item, ciclo) {
        val salvar = { n.atualizar(); ProgressStore.save(ctx, item, n.posicao, n.duracao) }
        val obs = LifecycleEventObserver { _, ev -> if (ev == Lifecycle.Event.ON_STOP) salvar() }
        ciclo.addObserver(obs)
        SalvarProgressoAoSair(ciclo, obs, salvar)
    }
}
