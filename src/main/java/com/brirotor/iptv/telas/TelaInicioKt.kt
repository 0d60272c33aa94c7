/*
 * Builds parts of the home screen in Compose: a loading or empty state, a football shortcut chip,
 * the portrait home layout and a row of four category cards. InicioEmPe compares the profile's
 * source with FONTE_LEL to choose its rows. Only for that source does it derive a football list
 * from the loaded games, and that list feeds the quick menu, the next-match panel and an optional
 * row. Every navigation goes out through the `ir` callback as a Tela value. Focus is tracked per
 * element in remembered `focou` flags, which set border width, color and scale.
 */
package com.brirotor.iptv.telas

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.ExperimentalTvFoundationApi
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.nav.Tela

/**
 * Shows a spinner while loading. Otherwise it shows a message, then either the error pairs as
 * "name: message" lines or a generic tip, then retry and switch-profile buttons.
 */
@Composable
private fun EstadoVazio(
    carregando: Boolean,
    erros: List<Pair<String, String>>,
    aoRecarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit
) {
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Column is inline, so this return exits EstadoVazio itself. Nothing below it is composed
        // while loading, including both buttons.
        if (carregando) {
            CircularProgressIndicator(color = Teal)
            Spacer(Modifier.height(16.dp))
            Text("Carregando seu conteúdo…", color = Fraco, fontSize = 14.sp)
            return
        }

        Text("Nada pra mostrar aqui", color = Branco, fontWeight = FontWeight.Medium, fontSize = 16.sp)
        Spacer(Modifier.height(6.dp))
        Text(
            "Não rolou puxar o conteúdo. Confere os dados da fonte ou tenta de novo.",
            color = Fraco, fontSize = 13.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(0.72f)
        )

        // Diagnóstico: mostra os erros reais (ajuda a saber por que travou -- campo errado,
        // sem internet, fonte fora do ar, etc).
        if (erros.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            // Only the first eight errors are listed. With 12 errors, the last four are dropped
            // with no sign that more exist.
            erros.take(8).forEach { (nome, msg) ->
                Text(
                    "$nome: $msg",
                    color = Fraco, fontSize = 11.5.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(0.82f)
                )
                Spacer(Modifier.height(4.dp))
            }
        } else {
            // This branch runs only with no recorded errors, so the tip replaces the diagnostic
            // lines and never appears with them.
            Spacer(Modifier.height(10.dp))
            Text(
                "Dica: confere os campos do Perfil (Servidor/Usuário/Senha, ou a Lista M3U).",
                color = Fraco, fontSize = 12.sp, textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(16.dp))
        // Retry only invokes the callback. The caller decides what reloading does.
        TextButton(onClick = aoRecarregar) {
            Icon(Icons.Default.Refresh, null, tint = Teal)
            Spacer(Modifier.width(6.dp))
            Text("Tentar de novo", color = Teal, fontWeight = FontWeight.SemiBold)
        }
        TextButton(onClick = aoTrocarPerfil) {
            Text("Trocar perfil", color = Fraco)
        }
    }
}

/**
 * Draws a capsule chip that requests focus for itself on entry. It scales up and turns amber while
 * focused and calls aoClicar on click. soBola picks one ball emoji instead of two emojis.
 */
@OptIn(ExperimentalTvMaterial3Api::class, ExperimentalTvFoundationApi::class)
@Composable
private fun PilulaFutebol(soBola: Boolean = false, aoClicar: () -> Unit) {
    val foco = remember { FocusRequester() }
    // Mirrors this chip's focus from onFocusEvent. It drives the border color, border alpha and
    // scale below.
    var focou by remember { mutableStateOf(false) }
    // Borda bem clara quando em foco, não fica ruim.
    val borda = focou
    // Contorno do chip: âmbar no foco; senão rosa sutil.
    val corBorda = if (borda) Ambar
    else Color(0xFFF439A9).copy(alpha = 0.32f).compositeOver(Fundo)
    // Animates between 1.0 and 1.10, so the focused chip grows by 10%.
    val escala by animateFloatAsState(if (borda) 1.10f else 1f, label = "glowPulhaEsc")
    // The same FocusRequester is handed to AutoFocusTv and attached to this Row, which ties the
    // focus request to the chip.
    val aFoco = Modifier
        .focusRequester(foco).onFocusEvent { focou = it.isFocused }

    // AutoFocusTv: DPAD recebe o "mando" assim que entra na tela.
    AutoFocusTv(foco)
    // Chip cápsula: fundo leve vindo da borda,
    // contorno âmbar no foco. Emoji colorido + letra branca.
    Row(
        aFoco.scale(escala)
            .semantics { role = androidx.compose.ui.semantics.Role.Button }
            .clip(RoundedCornerShape(50))
            .background(corBorda.copy(alpha = 0.12f))
            .border(
                androidx.compose.foundation.BorderStroke(
                    1.dp,
                    if (borda) corBorda else corBorda.copy(alpha = 0.24f)
                ),
                RoundedCornerShape(50)
            )
            .clickable { aoClicar() }
            .padding(horizontal = 12.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(if (soBola) "⚽" else "⚽🏏", fontSize = 15.sp)
        Spacer(Modifier.width(8.dp))
        Text(
            "Futebol Online",
            color = Branco, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.2.sp
        )
    }
}

/**
 * Portrait home: the header first, then a layout chosen by source type, then the quick menu and
 * the next-match panel, then live and football rows only when their lists are non-empty.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
private fun InicioEmPe(
    e: EstadoInicio, perfil: PerfilLocal, ir: (Tela) -> Unit, recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit
) {
    val isLel = perfil.fonte == FONTE_LEL
    // For any other source this is empty. The football row below is then skipped, and the menu and
    // panel receive an empty list.
    val futebol = if (isLel) futebolDaFonteNormal(e.jogos, perfil) else emptyList()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
    ) {
        HeaderCarroFlowLel(perfil, ir, aoTrocarPerfil)
        // Xtream/M3U: hero de categorias + Movies + Series.
        if (!isLel) {
            HeroCarroCategorias(e, ir)
            BarraStatsCarroFlow(e)
            FileiraFilmesCarroFlow(e, ir, "Movies", KIND_MOVIE, gradFilme)
            FileiraFilmesCarroFlow(e, ir, "Series", KIND_SERIES, gradSerie)
        } else {
            // Fonte LEL: hero de categorias do celular + Filmes, Séries e Desenhos.
            HeroCarroPhone(e, ir)
            Spacer(Modifier.height(14.dp))
            BarraStatsCarroFlow(e)
            Spacer(Modifier.height(8.dp))
            FileiraFilmesCarroFlow(e, ir, "Filmes", KIND_MOVIE, gradFilme)
            FileiraFilmesCarroFlow(e, ir, "Séries", KIND_SERIES, gradSerie)
            FileiraFilmesCarroFlow(e, ir, "Desenhos", KIND_KIDS, gradDesenho)
        }
        MenuRapidoHome(perfil, e, ir, futebol)
        PainelProximaPartidaHome(futebol, ir)
        // Shows at most 40 channels. The index from mapIndexed is passed to toDestaque with each
        // item.
        if (e.lives.isNotEmpty()) {
            FileiraCombinadaCarroFlow(
                titulo = "Canais ao Vivo",
                cat = "Canais",
                itens = e.lives.take(40).mapIndexed { i, c -> c.toDestaque(i) },
                cor = gradTv,
                ir = ir
            )
        }
        // Only a LEL profile can get here with a non-empty list, since futebol is empty for other
        // sources.
        if (futebol.isNotEmpty()) {
            FileiraCombinadaCarroFlow(
                titulo = "Futebol Online",
                cat = "Futebol",
                itens = futebol.take(40).mapIndexed { i, j -> j.toDestaque(i) },
                cor = gradFutebol,
                ir = ir
            )
        }
        Spacer(Modifier.height(20.dp))
    }
}

// Hero horizontal rápido (Lives, Movies, Series, Desenhos) pra cair direto na categoria.
@Composable
private fun HeroCarroPhone(inicio: EstadoInicio, ir: (Tela) -> Unit) {
    // Local type that bundles each card's label, item count, gradient and destination screen.
    data class Cat(
        val titulo: String,
        val qtd: Int, val grad: List<Color>,
        val tela: Tela
    )
    // Each card's count is the size of the list passed to its screen. For example, 120 movies show
    // "120" and open Tela.Vod with those 120 items. The order here is the order of the cards.
    val categorias = listOf(
        Cat("Lives", inicio.lives.size, gradTv, Tela.Canais(inicio.lives)),
        Cat("Movies", inicio.movies.size, gradFilme, Tela.Vod(inicio.movies)),
        Cat("Series", inicio.series.size, gradSerie, Tela.Series(inicio.series)),
        Cat("Desenhos", inicio.kids.size, gradDesenho, Tela.Desenhos(inicio.kids)),
    )

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        /**
         * remember inside forEach is keyed by call position. That holds because the list always
         * has the same four entries in the same order.
         */
        categorias.forEach { c ->
            val focus = remember { FocusRequester() }
            var focou by remember { mutableStateOf(false) }
            val corCard = gradientePara(c.grad)
            // TV: borda âmbar no card focado. Celular: mantém a borda velada.
            val bordaFoco = if (AMBIENTE_TV) Ambar else Color.White.copy(alpha = 0.14f)
            // weight(1f) gives all four cards equal width after the three 10dp gaps and the 16dp
            // side padding.
            Box(
                Modifier
                    .weight(1f)
                    .onFocusEvent { ev -> focou = ev.isFocused }
                    .focusRequester(focus)
                    .height(92.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(corCard)
                    .border(
                        if (focou) androidx.compose.foundation.BorderStroke(
                            2.dp, bordaFoco
                        ) else androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        RoundedCornerShape(18.dp)
                    )
                    .clickable { ir(c.tela) }
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                // Anchors the count and label at the bottom-left, with the number above the title.
                Column(Modifier.align(Alignment.BottomStart), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("${c.qtd}", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 24.sp)
                    Text(c.titulo, color = Color.White.copy(alpha = 0.95f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
    }
}
