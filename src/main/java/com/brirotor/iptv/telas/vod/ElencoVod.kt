/*
 * Builds the cast screens for a VOD title: a circular photo with an initials fallback, an animated
 * actor card, a compact clickable strip of overlapping photos, a TV panel and a phone sheet. The
 * panel and the sheet share one open/close mechanism. Two Animatables, `sobe` (the fraction of
 * their own height pushed down) and `alfa`, are driven by `aberto`, and the content is skipped
 * entirely once it is closed and fully down. The sheet lays out CartaoAtor in a grid whose index
 * sets each card's staggered entry. The TV panel hands its items to itemElencoTv and the Up key to
 * FocoElencoTv. In `leve` mode every animation is replaced by an immediate snap.
 */
package com.brirotor.iptv.telas.vod

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.PessoaVod
import com.brirotor.iptv.telas.comum.ElencoVod
import com.brirotor.iptv.telas.comum.FocoElencoTv
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.telas.pecas.tomDe
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Easing shared by every tween in this file, with a quick start and a long, gentle settle.
 */
val SUAVE: Easing = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f)

/** Foto circular de um ator com fallback de iniciais. */
@Composable
fun FotoPessoa(p: PessoaVod, tamanho: Dp, modifier: Modifier = Modifier, anel: Boolean = false, leve: Boolean = false, borda: Boolean = false) {
    // The ring modifier is chained before the clip and background and receives the radius, which
    // is half of `tamanho`.
    Box(
        modifier = modifier
            .size(tamanho)
            .then(if (anel) Modifier.anelFoco(tamanho / 2) else Modifier)
            .clip(CircleShape)
            .background(tomDe(p.nome)),
        contentAlignment = Alignment.Center,
    ) {
        // The initials are drawn first, so a loaded photo covers them and they show only when
        // there is no photo. The font is 30% of the diameter, so a 60dp photo gets 18sp.
        Text(
            text = ElencoVod.iniciais(p.nome),
            color = Cor.texto.copy(alpha = 0.85f),
            fontSize = (tamanho.value * 0.30f).sp.semEscala(),
            fontWeight = FontWeight.ExtraBold,
        )
        // The image fills the whole circle, over the initials.
        p.foto?.let { ImagemVod(url = it, contentDescription = p.nome, modifier = Modifier.fillMaxSize(), leve = leve) }
        // The thin outline is drawn only when there is no focus ring, so the two never stack.
        if (borda && !anel) Box(modifier = Modifier.fillMaxSize().border(1.dp, Color(0x40AFC6E6), CircleShape))
    }
}

@Composable
fun CartaoAtor(p: PessoaVod, modifier: Modifier, foto: Dp, fonteNome: TextUnit, fontePapel: TextUnit, visivel: Boolean, ordem: Int, leve: Boolean, deslocamento: Dp, atrasoBase: Int, aoAbrir: () -> Unit) {
    // Whether a card animates is decided per position by ElencoVod.animaEntrada. Light mode never
    // animates.
    val anima = !leve && ElencoVod.animaEntrada(ordem)
    // A card that will not animate starts at 1, so it shows in place on its first frame. An
    // animated card starts hidden and lowered.
    val mov = remember { Animatable(if (leve || !anima) 1f else 0f) }
    val alfa = remember { Animatable(if (leve || !anima) 1f else 0f) }
    // The effect is keyed only on `visivel`, so a later change to `leve` or `ordem` does not
    // restart it.
    LaunchedEffect(visivel) {
        val alvo = if (visivel) 1f else 0f
        when {
            // A non-animated card in normal mode stays fully shown whatever `visivel` is.
            !leve && !anima -> {
                mov.snapTo(1f)
                alfa.snapTo(1f)
            }
            // Light mode jumps straight to the target, both showing and hiding.
            leve -> {
                mov.snapTo(alvo)
                alfa.snapTo(alvo)
            }
            else -> {
                // The stagger delay applies only when appearing, so on close every card starts
                // fading at once.
                if (visivel) delay(ElencoVod.atrasoEntrada(ordem, atrasoBase))
                // coroutineScope returns only after both animations end. They share duration and
                // easing, so fade and movement stay in step.
                coroutineScope {
                    launch { alfa.animateTo(alvo, tween(DuracoesTv.rapida, easing = SUAVE)) }
                    launch { mov.animateTo(alvo, tween(durationMillis = DuracoesTv.rapida, easing = SUAVE)) }
                }
            }
        }
    }
    // Tracks keyboard/remote focus so the photo can switch to its focus ring.
    var focado by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .graphicsLayer {
                // With mov at 0, the card sits `deslocamento` lower at 85% scale. At 1 it is in
                // place at full size. For example, mov 0.5 with 30dp gives 15dp down and a scale
                // of 0.925.
                this.alpha = alfa.value
                this.translationY = (1f - mov.value) * deslocamento.toPx()
                val s = 0.85f + mov.value * 0.15f
                this.scaleX = s
                this.scaleY = s
            }
            .onFocusChanged { focado = it.isFocused }
            .clickable(onClick = aoAbrir),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // `borda` is passed as true, but FotoPessoa drops it while the ring is shown.
        FotoPessoa(p, foto, anel = focado, leve = leve, borda = true)
        Text(text = p.nome, fontSize = fonteNome, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
        // The role line appears only when `papel` is non-null.
        p.papel?.let { Text(text = it, color = Cor.textoFraco, fontSize = fontePapel, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1) }
    }
}

/**
 * Shows up to four overlapping photos, a one-line summary built by ElencoVod.resumo from `nomes`
 * names, and an optional arrow. The whole row is a single focusable, clickable pill.
 */
@Composable
fun ElencoCompacto(
    elenco: List<PessoaVod>,
    foto: Dp,
    sobre: Dp,
    fonte: TextUnit,
    aoAbrir: () -> Unit,
    modifier: Modifier = Modifier,
    nomes: Int = 3,
    seta: String? = "▼",
    gap: Dp = 16.dp
) {
    val mini = elenco.take(4)
    // A 999dp corner radius makes both ends fully round for any realistic row height.
    val forma = RoundedCornerShape(999.dp)
    Row(
        modifier = modifier
            .focoTv(forma)
            .clip(forma)
            .clickable(onClick = aoAbrir)
            .padding(start = 0.dp, top = 6.dp, end = 10.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Pilha sobreposta de fotos minúsculas.
        Box(modifier = Modifier.width(foto + (foto - sobre) * (mini.size - 1).coerceAtLeast(0)).height(foto), contentAlignment = Alignment.TopStart) {
            // Photo i is shifted by (foto − sobre)·i, so each later photo overlaps the previous
            // one by `sobre` and is drawn on top. The box above is sized foto + (foto − sobre)·(n
            // − 1): with foto 28dp, sobre 10dp and four photos it is 82dp. For an empty list,
            // coerceAtLeast(0) keeps it at `foto`.
            mini.forEachIndexed { i, vod ->
                FotoPessoa(vod, foto, modifier = Modifier.offset(x = (foto - sobre) * i).border(2.dp, Cor.fundo, CircleShape))
            }
        }
        // The summary is kept to one ellipsized line so the pill keeps its height.
        Text(text = ElencoVod.resumo(elenco, nomes), color = Cor.textoSuave, fontSize = fonte, overflow = TextOverflow.Ellipsis, maxLines = 1)
        // Passing null for `seta` removes the arrow. Otherwise it is drawn at 87% of the text
        // size.
        if (seta != null) Text(text = seta, color = Cor.textoFraco, fontSize = fonte * 0.87f)
    }
}

/**
 * Painel de elenco rolável (TV), sobreposto ao hero: não é composto enquanto fechado e fora da tela,
 * anima por deslocamento+alfa e trata a tecla CIMA via [FocoElencoTv].
 */
@Composable
fun PainelElencoTv(
    aberto: Boolean,
    elenco: List<PessoaVod>,
    aoAtor: (PessoaVod) -> Unit,
    aoFechar: () -> Unit,
    leve: Boolean,
    focoPrimeiro: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // `sobe` 1 means pushed down by its full height and 0 means in place, so the panel starts
    // closed and invisible.
    val sobe = remember { Animatable(1f) }
    val alfa = remember { Animatable(0f) }
    LaunchedEffect(aberto) {
        if (leve) {
            sobe.snapTo(if (aberto) 0f else 1f)
            alfa.snapTo(if (aberto) 1f else 0f)
            return@LaunchedEffect
        }
        coroutineScope {
            launch { sobe.animateTo(if (aberto) 0f else 1f, tween(durationMillis = DuracoesTv.painel, easing = SUAVE)) }
            launch { alfa.animateTo(if (aberto) 1f else 0f, tween(DuracoesTv.painel, easing = SUAVE)) }
        }
    }
    // While closing, the panel stays composed until the slide is essentially finished. It then
    // leaves composition, which also drops its focus targets.
    if (!aberto && sobe.value >= 0.999f) return
    Box(
        modifier = modifier
            .padding(start = 70.dp, end = 40.dp)
            .fillMaxWidth()
            .height(360.dp)
            .graphicsLayer {
                // `size.height` is the layer's height in pixels, so at `sobe` 1 the panel is moved
                // down by its full 360dp.
                translationY = size.height * sobe.value
                alpha = alfa.value
            }
            .background(Brush.verticalGradient(0f to Color.Transparent, 0.22f to Cor.fundo.copy(alpha = 0.92f), 0.4f to Cor.fundo, 1f to Cor.fundo))
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown || ev.key != Key.DirectionUp) return@onPreviewKeyEvent false
                // Only Up key presses get here. The preview handler sees them before the focused
                // actor does, and FocoElencoTv decides whether focus is at the top, which closes
                // the panel, and whether the key is consumed.
                val passo = FocoElencoTv.reagir(aberto, FocoElencoTv.Tecla.CIMA)
                if (passo.focoNoTopo) aoFechar()
                passo.consumiu
            }
            .padding(top = 26.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(text = androidx.compose.ui.res.stringResource(R.string.elenco_vod_elenco), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                Text(text = androidx.compose.ui.res.stringResource(R.string.elenco_vod_toque_num_ator_para_ver_os_filmes_e_seri), modifier = Modifier.weight(1f), color = Cor.textoSuave, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(26.dp)) {
                // Including the index keeps keys unique when two people share a name.
                itemsIndexed(elenco, key = { i, p -> "$i:${p.nome}" }) { i, p ->
                    itemElencoTv(
                        i, p,
                        focoPrimeiro = focoPrimeiro,
                        aberto = aberto,
                        leve = leve,
                        aoAtor = aoAtor,
                    )
                }
            }
        }
    }
}

/**
 * Folha de elenco (celular): grade com altura máxima e rolagem, que sobe de baixo ao abrir
 * e não é composta enquanto fechada e fora da tela.
 */
@Composable
fun FolhaElencoCel(
    aberto: Boolean,
    elenco: List<PessoaVod>,
    colunas: Int,
    foto: Dp,
    aoAtor: (PessoaVod) -> Unit,
    aoFechar: () -> Unit,
    leve: Boolean,
    modifier: Modifier = Modifier,
    padH: Dp = 18.dp,
    padTopo: Dp = 20.dp,
    padBaixo: Dp = 30.dp,
) {
    // Same open/close pair as the TV panel: starts fully below and transparent.
    val sobe = remember { Animatable(1f) }
    val alfa = remember { Animatable(0f) }
    LaunchedEffect(aberto) {
        if (leve) {
            sobe.snapTo(if (aberto) 0f else 1f)
            alfa.snapTo(if (aberto) 1f else 0f)
            return@LaunchedEffect
        }
        coroutineScope {
            launch { sobe.animateTo(if (aberto) 0f else 1f, tween(durationMillis = DuracoesTv.painel, easing = SUAVE)) }
            launch { alfa.animateTo(if (aberto) 1f else 0f, tween(DuracoesTv.painel, easing = SUAVE)) }
        }
    }
    // Returns before composing once closed and fully lowered. While closing it stays composed so
    // the slide-out remains visible.
    if (!aberto && sobe.value >= 0.999f) return
    val forma = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    // The sheet is capped at 85% of the screen height, so an 800dp screen allows at most 680dp.
    val alturaMax = (LocalConfiguration.current.screenHeightDp * 0.85f).dp
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = alturaMax)
            .graphicsLayer {
                // The slide uses the sheet's measured height, so a short sheet travels only its
                // own height.
                translationY = size.height * sobe.value
                alpha = alfa.value
            }
            .clip(forma)
            .background(Cor.fundo)
            .border(1.dp, Cor.linha, forma)
            .padding(start = padH, top = padTopo, end = padH, bottom = padBaixo),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(text = androidx.compose.ui.res.stringResource(R.string.elenco_vod_elenco), modifier = Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Pilula(androidx.compose.ui.res.stringResource(R.string.elenco_vod_fechar), false, aoClicar = aoFechar, tamanho = 13.sp, preenchimento = folga(14.dp, 7.dp))
        }
        // weight with fill = false lets the grid shrink to its content but take no more than the
        // space left under the height cap. Anything beyond that scrolls.
        Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            // `colunas` must be positive, because chunked rejects zero or negative sizes.
            elenco.chunked(colunas).forEachIndexed { linha, list ->
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    list.forEachIndexed { coluna, p ->
                        val ordem = linha * colunas + coluna
                        // The running index linha·colunas + coluna drives the stagger: with 3
                        // columns, row 1 column 2 gives ordem 5.
                        CartaoAtor(
                            p = p,
                            modifier = Modifier.weight(1f),
                            foto = foto,
                            fonteNome = 12.sp,
                            fontePapel = 10.sp,
                            visivel = aberto,
                            ordem = ordem,
                            leve = leve,
                            deslocamento = 30.dp,
                            atrasoBase = 100,
                            aoAbrir = { aoAtor(p) },
                        )
                    }
                    // Weighted spacers fill an incomplete last row so its cards keep the same
                    // width as the others. For example, 7 actors in 3 columns end with 1 card and
                    // 2 spacers.
                    repeat(colunas - list.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
