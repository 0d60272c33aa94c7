package com.brirotor.iptv.telas.vod

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.PessoaVod
import com.brirotor.iptv.telas.comum.FocoElencoTv
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.esc

/** Sinopse limitada ao espaço disponível: mede quantas linhas cabem (no máximo 8) e trunca com "…". */
@Composable
private fun SinopseTv(texto: String, modifier: Modifier) {
    val density = LocalDensity.current
    // This must match the Text lineHeight below, or the measured line count will not fit the real
    // text.
    val linha = with(density) { 24.sp.toDp() }
    BoxWithConstraints(modifier = modifier.padding(top = 14.dp)) {
        // Line height is converted from sp to dp, so a larger font scale fits fewer lines. For
        // example, a 120dp box with 24sp equal to 24dp gives 5 lines, and a 400dp box gives 16,
        // capped at 8.
        val max = (maxHeight / linha).toInt().coerceAtMost(8)
        if (max < 1) return@BoxWithConstraints // sem espaço para uma linha: nada
        Text(
            text = texto,
            color = Cor.textoSuave,
            fontSize = 15.sp,
            lineHeight = 24.sp,
            maxLines = max,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Página de DETALHE SELECIONADO: arte de fundo, hero à esquerda (rótulo, título, meta, sinopse, botões e
 *  rodapé), voltar e o preview compacto de elenco que abre o painel do elenco. O conteúdo vem em
 *  lambdas/slots e a casca é única. Ao fechar o elenco, foco volta a [focoAoFechar]. */
@Composable
fun DetalheTv(
    rotulo: String,
    titulo: @Composable () -> Unit,
    meta: @Composable () -> Unit,
    sinopse: String?,
    botoes: @Composable RowScope.() -> Unit,
    rodapeHero: (@Composable () -> Unit)?,
    fundo: String?,
    elenco: List<PessoaVod>,
    aoAtor: (PessoaVod) -> Unit,
    voltar: () -> Unit,
    leve: Boolean,
    larguraHero: Dp,
    focoAoFechar: FocusRequester,
) {
    // Saveable, so the panel stays open across configuration changes. jaAbriu is plain remember
    // and starts false again.
    var aberto by rememberSaveable { mutableStateOf(false) }
    var jaAbriu by remember { mutableStateOf(false) } // só devolve o foco ao fechar se o painel já abriu alguma vez
    // When leve is set, all three animations use 0ms and jump straight to their final value.
    val f by animateFloatAsState(if (aberto) 1f else 0f, tween(if (leve) 0 else 550, easing = SUAVE), label = "heroY")
    val aFade by animateFloatAsState(if (aberto) 1f else 0f, tween(if (leve) 0 else 400), label = "heroA")
    // Runs opposite to aFade. The compact preview fades out while the panel opens.
    val compA by animateFloatAsState(if (aberto) 0f else 1f, tween(if (leve) 0 else 300), label = "compacto")
    val focoAtor = remember { FocusRequester() }
    // Com o painel aberto, o Back FECHA o painel, não a tela, conforme a decisão de FocoElencoTv.reagir.
    BackHandler(enabled = aberto) { aberto = FocoElencoTv.reagir(aberto, FocoElencoTv.Tecla.VOLTAR).aberto }
    // Na entrada, com o painel fechado, passa o foco a focoAoFechar depois de um breve atraso
    // (runCatching cobre o caso de o alvo ainda não estar pronto).
    LaunchedEffect(Unit) {
        // If the panel comes back open after a restore (rememberSaveable), initial focus is
        // skipped. The LaunchedEffect(aberto) below sends focus to the first actor instead.
        if (aberto) return@LaunchedEffect
        kotlinx.coroutines.delay(60)
        runCatching { focoAoFechar.requestFocus() }
    }
    val mostraSinopse = !LocalEscala.current.escondeSinopse
    // Ao abrir o painel, foca o 1º ator; ao fechá-lo (depois de já ter aberto), devolve o foco a focoAoFechar.
    LaunchedEffect(aberto) {
        if (aberto) {
            jaAbriu = true
            // The longer wait outside light mode gives the panel time to enter before its first
            // actor is asked for focus.
            kotlinx.coroutines.delay(if (leve) 30 else 200)
            runCatching { focoAtor.requestFocus() }
        } else if (jaAbriu) {
            kotlinx.coroutines.delay(30)
            runCatching { focoAoFechar.requestFocus() }
        }
    }
    // With elenco present, 720dp of maxHeight gives topoElenco = 720 - 40 - (esc(44dp) + 12) - 16.
    // If esc(44dp) is 44dp, that is 608dp, and alturaHero is then 524dp. With no elenco,
    // topoElenco is 680dp.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Cor.fundo)) {
        // Topo da faixa do elenco: altura disponível menos a margem inferior e, havendo elenco,
        // menos a altura do preview compacto e seu respiro.
        val topoElenco = if (elenco.isNotEmpty()) maxHeight - 40.dp - (44.dp.esc() + 12.dp) - 16.dp else maxHeight - 40.dp
        // Hero com teto = topo do elenco MENOS os 84dp do deslocamento vertical do hero.
        val alturaHero = (topoElenco - 84.dp).coerceAtLeast(0.dp)
        // Drawing order matters: the art first, then the veils over it, then the back button,
        // hero, preview and panel on top.
        ArteFundo(fundo, Modifier.fillMaxSize(), leve)
        // The vertical veil darkens the bottom where the elenco sits, and the horizontal veil
        // darkens the left behind the hero text.
        Box(modifier = Modifier.fillMaxSize()
            .veuVertical(0f to 0f, 0.62f to 0f, 0.84f to 0.85f, 1f to 1f)
            .veuHorizontal(0f to 0.92f, 0.3f to 0.82f, 0.55f to 0.45f, 0.8f to 0f, 1f to 0f))

        BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.detalhe_tv_voltar), voltar,
            Modifier.offset(40.dp, 26.dp), 46.dp, Color(0x1FF1F6FF), Cor.linha)

        // Bloco esquerdo: SOBE (translationY) ao abrir o elenco e DESVANECE o conteúdo. `f`/`aFade` são
        // LIDOS DENTRO do graphicsLayer → animar o elenco só repinta, sem recompor a árvore do hero.
        Column(
            modifier = Modifier.offset(70.dp, 84.dp)
                .width(larguraHero)
                .heightIn(max = alturaHero)
                .graphicsLayer { translationY = -120.dp.toPx() * f; alpha = 1f - aFade * 0.75f },
        ) {
            Text(rotulo, color = Cor.rotulo, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp)
            Spacer(Modifier.height(8.dp))
            titulo()
            Spacer(Modifier.height(14.dp))
            meta()

            // Sinopse (quando houver e a escala permitir) ocupa só o espaço que sobra no hero.
            sinopse?.takeIf { mostraSinopse }?.let { SinopseTv(it, Modifier.weight(1f, fill = false)) }
            // `botoes` preenche o slot; cada tipo decide quantos botões tem.
            Row(modifier = Modifier.padding(top = 22.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically) { botoes() }
            // The footer sits below the buttons inside the height cap. The sinopse weight without
            // fill is what shrinks first when space runs short.
            rodapeHero?.invoke()
        }
        // Rodapé: preview compacto do elenco — clicar abre o painel. Desvanece ao abrir e não pega foco
        // enquanto o painel está aberto.
        if (elenco.isNotEmpty())
            // Focusing the preview opens the panel through onFocusChanged. focusProperties blocks
            // focus while the panel is open, so focus cannot land back on the preview and reopen
            // it.
            ElencoCompacto(elenco, 44.dp.esc(),
            12.dp, 15.sp, { aberto = true },
            Modifier.align(Alignment.BottomStart).padding(start = 70.dp, bottom = 40.dp)
                .graphicsLayer { alpha = compA }
                .focusProperties { canFocus = !aberto }
                .onFocusChanged { if (it.isFocused) aberto = FocoElencoTv.aoFocarCompacto().aberto })
        // Composed last so it draws above the hero and the preview. The close lambda only sets
        // aberto, and the focus return is handled by LaunchedEffect(aberto).
        PainelElencoTv(aberto, elenco, aoAtor, { aberto = false }, leve, focoAtor, Modifier.align(Alignment.BottomStart))
    }
}
