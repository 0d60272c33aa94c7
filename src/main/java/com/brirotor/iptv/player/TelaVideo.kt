package com.brirotor.iptv.player

import android.view.SurfaceView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

/**
 * A imagem do [exo] numa SurfaceView, enquadrada pelo [modo]: ORIGINAL cabe inteira, ESTICAR
 * ocupa a área toda e ZOOM preenche cortando as sobras.
 */
@Composable
fun TelaVideo(exo: ExoPlayer, modo: ModoTela, modifier: Modifier = Modifier) {
    // Display aspect ratio, counting non-square pixels: 1440×1080 with a pixel ratio of 4/3 gives
    // 1440 × 1.333 / 1080 ≈ 1.78. A zero height (no video yet) gives 0, and the layout reads that
    // as unknown and fills the area.
    fun proporcao(v: VideoSize) = if (v.height > 0) v.width * v.pixelWidthHeightRatio / v.height else 0f
    // Keyed on exo so that a new player starts from its own video size and not from the last
    // player's.
    var r by remember(exo) { mutableFloatStateOf(proporcao(exo.videoSize)) }
    DisposableEffect(exo) {
        val ouvinte = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) { r = proporcao(videoSize) }
        }
        exo.addListener(ouvinte)
        // Removing the listener on dispose, or when the player changes, stops an old player from
        // writing into this state.
        onDispose { exo.removeListener(ouvinte) }
    }
    BoxWithConstraints(modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.Center) {
        // Example with a 16:9 video (r ≈ 1.78) in a 4:3 box (1.33). ORIGINAL takes the full width
        // and a height of maxWidth / 1.78. ZOOM takes the full height and a width of maxHeight ×
        // 1.78, and clipToBounds cuts the sides.
        val tamanho = when {
            modo == ModoTela.ESTICAR || r <= 0f -> Modifier.fillMaxSize()
            // Cabe pela altura quando o vídeo é mais estreito que a tela; o zoom faz o contrário.
            (modo == ModoTela.ZOOM) == (r > maxWidth / maxHeight) -> Modifier.requiredSize(maxHeight * r, maxHeight)
            else -> Modifier.requiredSize(maxWidth, maxWidth / r)
        }
        AndroidView(factory = { SurfaceView(it).also { s -> exo.setVideoSurfaceView(s) } }, modifier = tamanho)
    }
}
