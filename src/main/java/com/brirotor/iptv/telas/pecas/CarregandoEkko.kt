package com.brirotor.iptv.telas.pecas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.ArranjoCarregando
import com.brirotor.iptv.telas.comum.CarregandoEkkoRegras
import com.brirotor.iptv.tema.AlinhamentoMarca
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.Girando
import com.brirotor.iptv.tema.MarcaNaCaixa

// altura do marcador quando ocupa o lugar de uma lista
val ALTURA_CARREGANDO_NA_LISTA: Dp = 120.dp

/**
 * Marcador de progresso com a marca EKKO. A disposição (logo acima,
 * logo ao lado ou sem logo) é decidida por CarregandoEkkoRegras a partir
 * do espaço disponível, da escala de fonte e do tamanho do texto.
 *
 * `mostrarMarca` é repassado às regras de arranjo; padrão `false`.
 */
@Composable
fun CarregandoEkko(
    texto: String,
    familia: Familia,
    modifier: Modifier = Modifier,
    mostrarMarca: Boolean = false,
) {
    // BoxWithConstraints supplies maxWidth and maxHeight, so the arrangement is recomputed
    // whenever the space given to the marker changes.
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The font scale is passed on so the rules can drop or move the logo when large system
        // text would not fit; it comes from the current density, not from the theme.
        val escalaFonte = LocalDensity.current.fontScale
        val arranjo = CarregandoEkkoRegras.arranjo(
            familia = familia,
            largura = maxWidth.value,
            altura = maxHeight.value,
            escala = escalaFonte,
            caracteres = texto.length,
            comMarca = mostrarMarca,
        )
        CarregandoArranjado(
            arranjo = arranjo,
            familia = familia,
            texto = texto,
        )
    }
}

@Composable
fun CarregandoArranjado(
    arranjo: ArranjoCarregando,
    familia: Familia,
    texto: String,
) {
    // The sizes come from the same rules as the arrangement, so the numbers here must match the
    // layout that was chosen.
    val medidas = CarregandoEkkoRegras.medidas(arranjo, familia)
    val rodaETexto: @Composable () -> Unit = {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(medidas.vaoTexto.dp),
        ) {
            Rodinha(lado = medidas.roda.dp)
            Text(
                text = texto,
                color = Cor.textoSuave,
                fontSize = medidas.texto.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
    // largura is only set in the row layout, where the logo shares width with the wheel and
    // text; stacked, the logo keeps an unspecified width.
    val logo: @Composable () -> Unit = {
        MarcaNaCaixa(
            altura = medidas.caixaLogo.sp,
            tamanho = medidas.tamanhoLogo.sp,
            largura = if (medidas.emLinha) medidas.larguraLogo.sp else TextUnit.Unspecified,
            alinhamento = AlinhamentoMarca.Centro,
        )
    }
    // A caixaLogo of exactly 0 is the only signal for "no logo"; this branch is tested first, so
    // emLinha is ignored when there is no room for the logo.
    if (medidas.caixaLogo == 0f) {
        // sem espaço para a logo: só a rodinha e a mensagem
        rodaETexto()
    } else if (medidas.emLinha) {
        // logo ao lado da rodinha e da mensagem
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(medidas.vao.dp),
        ) {
            // In the row, the logo always comes before the wheel and text; in the column below,
            // the same order puts it on top.
            logo()
            rodaETexto()
        }
    } else {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(medidas.vao.dp),
        ) {
            logo()
            rodaETexto()
        }
    }
}

@Composable
fun Rodinha(lado: Dp) {
    Girando(
        modifier = Modifier
            .size(lado)
            .semantics {
                // Marked as indeterminate so accessibility services announce ongoing progress with
                // no percentage.
                progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate
            },
        color = Cor.ciano,
        strokeWidth = 4.dp,
        trackColor = Cor.texto.copy(alpha = 0.14f),
    )
}
