/*
 * Two Media3 players for Compose: an inline preview that can be muted, and a full-screen player.
 * Each keeps one player per composition and attaches an error listener in a DisposableEffect,
 * whose result detaches and releases the player. Media is loaded in a LaunchedEffect keyed on the
 * url, and an error flag set by the listener swaps the video for black or for a retry message.
 */
package com.brirotor.iptv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import com.brirotor.iptv.player.AjustesMedia3
import com.brirotor.iptv.player.ModoTela
import com.brirotor.iptv.player.TelaVideo
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalModoLeve

/** Prévia de vídeo dentro de outra tela: toca [url] (null = nada) e, com [mudo], sem som. */
@Composable
fun InlinePlayer(url: String?, modifier: Modifier = Modifier, mudo: Boolean = false) {
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current
    val erro = remember { mutableStateOf(false) }
    // Created once and kept across recompositions; a later change of the light-mode flag does not
    // rebuild it.
    val exo = remember { AjustesMedia3.player(ctx, leve) }
    DisposableEffect(exo) {
        val ouvinte = OuvinteErroPrevia(erro)
        exo.addListener(ouvinte)
        LiberarPlayerPrevia(exo, ouvinte)
    }
    // Runs again only when url changes: the flag is cleared first so a new url gets a fresh try,
    // and null stops playback.
    LaunchedEffect(url) {
        erro.value = false
        if (url == null) exo.clearMediaItems() else {
            exo.setMediaItem(MediaItem.fromUri(url)); exo.prepare(); exo.play()
        }
    }
    // Applied on every recomposition, so toggling mudo changes the volume without reloading the
    // media.
    exo.volume = if (mudo) 0f else 1f
    Box(modifier.background(Color.Black)) {
        if (url != null && !erro.value) TelaVideo(exo, ModoTela.ZOOM)
    }
}

/**
 * Player em tela cheia: toca [url], retomando (com [retomar]) do progresso salvo; ao sair, grava o
 * progresso de [item].
 */
@Composable
fun PlayerScreen(item: Item?, url: String, titulo: String, retomar: Boolean, voltar: () -> Unit) {
    val ctx = LocalContext.current
    val leve = LocalModoLeve.current
    val erro = remember { mutableStateOf(false) }
    val itemRef = remember { mutableStateOf(item) }
    // Refreshed on each recomposition because the dispose effect is created only once, so it saves
    // progress for the latest item rather than the first one.
    itemRef.value = item
    val exo = remember { AjustesMedia3.player(ctx, leve) }
    DisposableEffect(exo) {
        val ouvinte = OuvinteErroPlayerScreen(erro)
        exo.addListener(ouvinte)
        SalvarELiberarPlayerScreen(itemRef, exo, ouvinte, this, ctx)
    }
    // Shared by the first load and by the retry text; with retomar, the start position comes from
    // ProgressStore for this url, otherwise playback starts at 0.
    val abrir = {
        erro.value = false
        exo.setMediaItem(MediaItem.fromUri(url), if (retomar) ProgressStore.positionFor(url) else 0L)
        exo.prepare(); exo.play()
    }
    LaunchedEffect(url) { abrir() }
    BackHandler(onBack = voltar)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        TelaVideo(exo, ModoTela.ORIGINAL)
        Text(titulo, Modifier.padding(24.dp), color = Cor.texto, fontSize = 20.sp)
        // Shown over the video while the listener's flag is set; the retry clears the flag by
        // calling abrir again.
        if (erro.value) Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Não deu para abrir este vídeo agora.", color = Cor.texto, fontSize = 18.sp)
            Text("Tentar de novo", Modifier.clickable { abrir() }.padding(16.dp), color = Cor.ciano)
        }
    }
}
