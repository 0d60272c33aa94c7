package com.brirotor.iptv.telas.ajustes

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.aovivo.CorAoVivo
import com.brirotor.iptv.telas.comum.EstadoSenha
import com.brirotor.iptv.telas.pecas.fundoRadial
import com.brirotor.iptv.telas.pecas.pedirFoco
import com.brirotor.iptv.telas.pecas.semEscala
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.focoTv

// Peças dos ajustes e dos diálogos: caixa sobre véu, cartão de opção, selo de ícone e o teclado da senha.

/** Tenta focar (várias vezes, enquanto o alvo não está pronto). */
suspend fun FocusRequester.focar(): Boolean = pedirFoco()

/** Tamanho de texto que não segue a escala de texto do app. */
@Composable
fun TextUnit.fixo(): TextUnit = semEscala()

/** Fundo de palco dos ajustes, centrado em ([cx], [cy]). */
fun Modifier.fundoAjustes(cx: Float, cy: Float, paradaFim: Float): Modifier = fundoRadial(cx, cy, paradaFim = paradaFim)

/** O foco não sai do diálogo: a saída é cancelada e a caixa vira um grupo de foco. */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.prendeFocoDialogo(): Modifier = focusProperties { exit = { FocusRequester.Cancel } }.focusGroup()

/** Selo quadrado de cantos redondos com o [icone] tingido. */
@Composable
fun IconeAviso(icone: ImageVector, cor: Color, fundo: Color, lado: Dp, cantos: Dp, tamanhoIcone: Dp) {
    // Clip comes before background, so the fill gets the rounded corners.
    Box(Modifier.size(lado).clip(RoundedCornerShape(cantos)).background(fundo), contentAlignment = Alignment.Center) {
        Icon(icone, null, Modifier.size(tamanhoIcone), tint = cor)
    }
}

/** Caixa de diálogo sobre um [veu]: tocar fora ou Voltar chama [aoFechar]. */
@Composable
fun CaixaDialogo(
    aoFechar: () -> Unit,
    modifier: Modifier,
    alinhamento: Alignment,
    forma: Shape,
    preenchimento: PaddingValues,
    veu: Color,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // While the dialog is in composition, Back closes it and does not reach the screen below.
    BackHandler(onBack = aoFechar)
    // A null indication with its own interaction source means taps on the veil close the dialog
    // without a ripple.
    Box(
        Modifier.fillMaxSize().background(veu).clickable(remember { MutableInteractionSource() }, null, onClick = aoFechar),
        contentAlignment = alinhamento,
    ) {
        // Clip, then background and border, so both follow forma. Padding sits inside
        // verticalScroll, so it scrolls with the content.
        Column(
            modifier
                .clip(forma)
                .background(CorAjustes.dialogo)
                .border(1.dp, Cor.linha, forma)
                // Toques dentro da caixa não chegam ao véu.
                .clickable(remember { MutableInteractionSource() }, null) {}
                .prendeFocoDialogo()
                .verticalScroll(rememberScrollState())
                .padding(preenchimento),
            content = conteudo,
        )
    }
}

/** Diálogo dos ajustes: no máximo [largura]; no celular em pé desce [familiarCel] do topo. */
@Composable
fun DialogoAjuste(
    familia: Familia,
    onDismiss: () -> Unit,
    largura: Dp,
    familiarCel: Dp,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // Top margin: TV 72dp, phone upright familiarCel, phone lying down 24dp.
    val tv = familia == Familia.TV
    // The padding is applied before widthIn, so the margins stay outside the width cap.
    // fillMaxWidth then fills up to largura and no further.
    CaixaDialogo(
        onDismiss,
        Modifier
            .padding(start = 16.dp, top = if (tv) 72.dp else if (familia == Familia.CEL_EM_PE) familiarCel else 24.dp, end = 16.dp, bottom = 24.dp)
            .widthIn(max = largura)
            .fillMaxWidth(),
        Alignment.TopCenter,
        RoundedCornerShape(if (tv) 22.dp else 20.dp),
        if (tv) PaddingValues(34.dp, 30.dp) else PaddingValues(20.dp, 22.dp),
        CorAjustes.escurecer,
        conteudo,
    )
}

/** Botão "Pronto" do canto dos diálogos. */
@Composable
fun BotaoPronto(texto: String, familia: Familia, aoClicar: () -> Unit) {
    // On TV the text and padding are larger, to be read from a distance.
    val tv = familia == Familia.TV
    Botao(
        texto, aoClicar, estilo = EstiloBotao.Claro, tamanho = if (tv) 16.sp else 13.sp,
        preenchimento = if (tv) PaddingValues(22.dp, 11.dp) else PaddingValues(16.dp, 8.dp),
    )
}

/** Cartão de uma opção; a escolhida fica clara e o conteúdo troca de cor junto. */
@Composable
fun CartaoOpcao(
    escolhida: Boolean,
    aoEscolher: () -> Unit,
    modifier: Modifier = Modifier,
    raio: Dp = 16.dp,
    borda: Dp = 2.dp,
    padding: PaddingValues = PaddingValues(18.dp),
    arranjo: Dp = 8.dp,
    focoInicial: FocusRequester? = null,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    val forma = RoundedCornerShape(raio)
    // focusRequester is placed before focoTv and clickable so a request lands on this card's focus
    // target. Background and border change together with escolhida.
    Column(
        modifier
            .then(if (focoInicial != null) Modifier.focusRequester(focoInicial) else Modifier)
            .focoTv(forma, escolhida)
            .clip(forma)
            .background(if (escolhida) Cor.texto else CorAjustes.item)
            .border(borda, if (escolhida) Cor.texto else CorAjustes.bordaCartao, forma)
            .clickable(onClick = aoEscolher)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(arranjo),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Text and Icon inside that set no colour of their own follow LocalContentColor: dark on
        // the light chosen card, light otherwise.
        CompositionLocalProvider(LocalContentColor provides if (escolhida) Cor.fundo else Cor.texto) { conteudo() }
    }
}

/** Medidas do teclado da senha por família. */
private fun medidasSenha(familia: Familia) = if (familia == Familia.TV) {
    // TV values are larger or heavier throughout. Arguments are positional and follow
    // MedidasSenha's constructor order.
    MedidasSenha(64.dp, 18.dp, 30.dp, 26.sp, FontWeight.ExtraBold, 15.sp, 14.sp, 16.dp, 8.dp, 68.dp)
} else {
    MedidasSenha(56.dp, 16.dp, 26.dp, 22.sp, FontWeight.Bold, 14.sp, 13.sp, 14.dp, 7.dp, 62.dp)
}

/**
 * Corpo da senha de adultos: selo, título e instrução do [estado], as casas preenchidas, o erro e o
 * teclado de [EstadoSenha.TECLAS]. Cada tecla vai para [tecla].
 */
@Composable
fun ConteudoSenha(familia: Familia, estado: EstadoSenha, tecla: (String) -> Unit, modifier: Modifier = Modifier) {
    val m = medidasSenha(familia)
    val foco = remember { FocusRequester() }
    // Plain remember, so the help text closes again after recreation.
    var esqueci by remember { mutableStateOf(false) }
    // Only on TV does focus start on key "1", so the remote can type right away. It runs once each
    // time this enters composition.
    if (familia == Familia.TV) LaunchedEffect(Unit) { foco.focar() }
    Column(modifier.padding(if (familia == Familia.TV) 0.dp else 20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        IconeAviso(Icons.Outlined.Lock, Cor.ciano, CorAjustes.cianoFundo, m.icone, m.iconeCantos, m.iconeGlifo)
        Text(estado.titulo, fontSize = m.titulo, fontWeight = m.tituloPeso, textAlign = TextAlign.Center)
        Text(estado.instrucao, color = Cor.textoSuave, fontSize = m.instrucao, textAlign = TextAlign.Center)
        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(m.bolinhaMargem)) {
            // The first digitado.length dots are lit: 4 casas with "12" typed → two cyan, two
            // empty. If more is typed than there are casas, all dots are lit.
            repeat(estado.casas) { i ->
                Box(Modifier.size(m.bolinha).clip(CircleShape).background(if (i < estado.digitado.length) Cor.ciano else CorAjustes.bolinhaVazia))
            }
        }
        estado.erro?.let { Text(it, color = CorAoVivo.vermelho, fontSize = m.erro, textAlign = TextAlign.Center) }
        // Rows of three keys; the last row is shorter when the key count is not a multiple of 3.
        EstadoSenha.TECLAS.chunked(3).forEach { linha ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                linha.forEach { t ->
                    val nome = when (t) {
                        // APAGAR and LIMPAR get spoken names. The key still shows t.
                        EstadoSenha.APAGAR -> stringResource(R.string.pecas_ajustes_apagar)
                        EstadoSenha.LIMPAR -> stringResource(R.string.pecas_ajustes_limpar)
                        else -> t
                    }
                    // Keys are three quarters as tall as wide: 64dp → 64×48dp on TV.
                    Box(
                        Modifier
                            .then(if (t == "1") Modifier.focusRequester(foco) else Modifier)
                            .size(m.tecla, m.tecla * 0.75f)
                            .focoTv(RoundedCornerShape(12.dp))
                            .clip(RoundedCornerShape(12.dp))
                            .background(CorAjustes.caixaClara)
                            .border(1.dp, CorAjustes.bordaClara, RoundedCornerShape(12.dp))
                            .clickable { tecla(t) }
                            .semantics { contentDescription = nome },
                        contentAlignment = Alignment.Center,
                    ) { Text(t, fontSize = m.titulo * 0.85f, fontWeight = FontWeight.Bold) }
                }
            }
        }
        // Tapping toggles the help text below.
        Text(
            stringResource(R.string.pecas_ajustes_esqueci_a_senha),
            Modifier.clip(RoundedCornerShape(8.dp)).clickable { esqueci = !esqueci }.padding(8.dp),
            color = Cor.rotulo, fontSize = m.instrucao, fontWeight = FontWeight.SemiBold,
        )
        if (esqueci) Text(EstadoSenha.TEXTO_ESQUECI, color = Cor.textoSuave, fontSize = m.erro, textAlign = TextAlign.Center)
    }
}
