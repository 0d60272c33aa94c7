package com.brirotor.iptv.telas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ════════════════════════════════════════════════════════════════════════════════
//  TELA STREAMING — Catálogo de filmes e séries estilo tipo Netflix
// ════════════════════════════════════════════════════════════════════════════════

private val FundoStreaming = Color(0xFF041629)
/**
 * Same color as the background with alpha 0, so a gradient between the two only changes opacity
 * and never drifts to another hue.
 */
private val VeuTransparente = FundoStreaming.copy(alpha = 0f)
/**
 * Alpha 0xC7 is about 78% opacity, so the synopsis text lets a little of the background through.
 */
internal val TextoSinopse = Color(0xC7F1F6FF)
private val TextoLinhaDeitado = Color(0xB3F1F6FF)
/**
 * The background color at about 70% opacity (0xB3), so buttons keep the background's hue while
 * showing what lies under them.
 */
private val VidroBotao = Color(0xB3041629)
/**
 * The ranking number outline is drawn at about 55% opacity (0x8C).
 */
private val TracoNumero = Color(0x8CF1F6FF)
/**
 * About 85% opacity (0xD9), dark enough to keep the card name readable over the cover.
 */
private val VeuNomeCartao = Color(0xD9041629)

/**
 * Medidas do seletor Top 10.
 *
 * @param numeroFonte tamanho do número gigante do ranking.
 * @param capaL largura da capa do filme ou série.
 * @param capaA altura da capa do filme ou série.
 * @param espacoLinhas espaço entre uma linha e a seguinte da lista.
 * @param espacoBloco espaço entre o período e a lista.
 * @param espacoNumeroCapa espaço entre o número gigante e a capa.
 * @param espacoTipoTitulo espaço entre o nome do tipo e o nome do episódio.
 */
internal data class MedidasTopDez(
    val numeroFonte: TextUnit,
    val capaL: Dp,
    val capaA: Dp,
    val espacoLinhas: Dp,
    val espacoBloco: Dp,
    val espacoNumeroCapa: Dp,
    val espacoTipoTitulo: Dp
)

/**
 * Covers keep a 2:3 ratio (140 by 210). The rows below read capaL and capaA from here for their
 * Top 10 size.
 */
internal val MedidasTv = MedidasTopDez(
    numeroFonte = 150.sp,
    capaL = 140.dp,
    capaA = 210.dp,
    espacoLinhas = 8.dp,
    espacoBloco = 6.dp,
    espacoNumeroCapa = 18.dp,
    espacoTipoTitulo = 24.dp
)

/**
 * Same 2:3 cover ratio as on TV (100 by 150).
 */
private val MedidasEmPe = MedidasTopDez(
    numeroFonte = 96.sp,
    capaL = 100.dp,
    capaA = 150.dp,
    espacoLinhas = 7.dp,
    espacoBloco = 2.dp,
    espacoNumeroCapa = 12.dp,
    espacoTipoTitulo = 6.dp
)

/**
 * 84 by 126 keeps the 2:3 cover ratio.
 */
private val MedidasDeitado = MedidasTopDez(
    numeroFonte = 84.sp,
    capaL = 84.dp,
    capaA = 126.dp,
    espacoLinhas = 7.dp,
    espacoBloco = 2.dp,
    espacoNumeroCapa = 10.dp,
    espacoTipoTitulo = 16.dp
)

/**
 * Progress track at 25% opacity (0x40).
 */
private val TrilhoProgresso = Color(0x40F1F6FF)

/**
 * Medidas das fileiras de capas (Filmes, Séries e cada categoria).
 *
 * @param fonteTitulo tamanho das letras do título da fileira.
 * @param tituloEspaco espaço entre o título e as capas.
 * @param cartaoLargura largura de cada capa.
 * @param cartaoAltura altura de cada capa.
 * @param cartaoRaio canto arredondado da capa.
 * @param cartaoEspaco espaço entre uma capa e a seguinte.
 * @param fonteNome tamanho das letras do nome do filme ou série.
 * @param nomeAltura altura da área que segura as letras do nome.
 */
internal data class MedidasFileiras(
    val fonteTitulo: TextUnit,
    val pesoTitulo: FontWeight,
    val tituloEspaco: Dp,
    val cartaoLargura: Dp,
    val cartaoAltura: Dp,
    val cartaoRaio: Dp,
    val cartaoEspaco: Dp,
    val nomeEspacoCapa: Dp,
    val nomeAltura: Dp,
    val nomeLinhaAltura: Dp,
    val fonteNome: TextUnit,
    val espacoAntesFileira: Dp,
    val topDezLargura: Dp,
    val topDezAltura: Dp
)

/**
 * Must stay below MedidasTv. Top-level vals in a file are set up in source order, and moving this
 * above would read MedidasTv before it is set. Cards are about 16:9 (228 by 128).
 */
internal val MedidasFileirasTv = MedidasFileiras(
    fonteTitulo = 22.sp,
    pesoTitulo = FontWeight.ExtraBold,
    tituloEspaco = 24.dp,
    cartaoLargura = 228.dp,
    cartaoAltura = 128.dp,
    cartaoRaio = 12.dp,
    cartaoEspaco = 22.dp,
    nomeEspacoCapa = 10.dp,
    nomeAltura = 200.dp,
    nomeLinhaAltura = 96.dp,
    fonteNome = 18.sp,
    espacoAntesFileira = 48.dp,
    topDezLargura = MedidasTv.capaL,
    topDezAltura = MedidasTv.capaA
)

/**
 * Must stay below MedidasEmPe for the same order reason. 170 by 96 is about 16:9.
 */
private val MedidasFileirasEmPe = MedidasFileiras(
    fonteTitulo = 18.sp,
    pesoTitulo = FontWeight.ExtraBold,
    tituloEspaco = 18.dp,
    cartaoLargura = 170.dp,
    cartaoAltura = 96.dp,
    cartaoRaio = 10.dp,
    cartaoEspaco = 22.dp,
    nomeEspacoCapa = 8.dp,
    nomeAltura = 150.dp,
    nomeLinhaAltura = 76.dp,
    fonteNome = 15.sp,
    espacoAntesFileira = 40.dp,
    topDezLargura = MedidasEmPe.capaL,
    topDezAltura = MedidasEmPe.capaA
)

/**
 * Must stay below MedidasDeitado for the same order reason.
 */
private val MedidasFileirasDeitado = MedidasFileiras(
    fonteTitulo = 15.sp,
    pesoTitulo = FontWeight.Bold,
    tituloEspaco = 16.dp,
    cartaoLargura = 150.dp,
    cartaoAltura = 84.dp,
    cartaoRaio = 10.dp,
    cartaoEspaco = 20.dp,
    nomeEspacoCapa = 6.dp,
    nomeAltura = 140.dp,
    nomeLinhaAltura = 70.dp,
    fonteNome = 14.sp,
    espacoAntesFileira = 36.dp,
    topDezLargura = MedidasDeitado.capaL,
    topDezAltura = MedidasDeitado.capaA
)
