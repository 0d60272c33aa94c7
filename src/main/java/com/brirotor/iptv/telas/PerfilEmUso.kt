/*
 * Shows the screens for a profile that another device is already using: a dialog that asks whether
 * to pick another profile or continue anyway, an amber badge text, and a pill-shaped notice that
 * the profile was taken. Sizes follow the screen's Familia, where TV gets the larger values.
 * Dialog text follows the TipoAparelho of the other device. The dialog shares the state temFoco
 * with a LaunchedEffect, which keeps keyboard or remote focus on the "Escolher outro" button.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.dados.TipoAparelho
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.CorAjustes
import com.brirotor.iptv.telas.ajustes.DialogoAjuste
import com.brirotor.iptv.telas.ajustes.fixo
import com.brirotor.iptv.telas.ajustes.focar
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.LocalEscala

import kotlinx.coroutines.delay

// Âmbar usado no selo e no aviso de perfil em uso.
private val Ambar = Color(0xFFF5B53D)

// Texto do selo conforme o tipo de aparelho que está usando o perfil.
@Composable
fun seloEmUso(tipo: TipoAparelho): String =
    stringResource(
        if (tipo == TipoAparelho.TV) R.string.perfil_em_uso_selo_tv
        else R.string.perfil_em_uso_selo_outro
    )

/**
 * Dialog with two choices, where dismissing it counts as choosing another profile. It has no state
 * of its own beyond focus, so the caller decides what each callback does.
 */
@Composable
fun DialogoPerfilEmUso(
    familia: Familia,
    tipo: TipoAparelho,
    aoEscolherOutro: () -> Unit,
    aoUsarMesmoAssim: () -> Unit
) {
    // Sempre que a fileira de botões perde o foco, ele volta para "Escolher outro".
    val foco = remember { FocusRequester() }
    // This starts false, so the effect below also runs on the first composition and places the
    // initial focus, not only after focus is lost.
    var temFoco by remember { mutableStateOf(false) }
    // The effect restarts on each change of temFoco. When temFoco is true it does nothing. When it
    // is false it waits 80 ms and then calls focar on foco, which is attached to the first button
    // in either layout.
    LaunchedEffect(temFoco) { if (!temFoco) { delay(80); foco.focar() } }
    // familia picks sizes and layout, while tipo picks the strings. outro is true only for
    // CEL_EM_PE and always forces the stacked layout.
    val tv = familia == Familia.TV
    val outro = familia == Familia.CEL_EM_PE

    // onDismiss reuses aoEscolherOutro, so closing the dialog has the same effect as pressing the
    // first button.
    DialogoAjuste(
        familia = familia,
        onDismiss = aoEscolherOutro,
        largura = 620.dp,
        familiarCel = 170.dp,
    ) {
        Text(
            text = stringResource(
                if (tipo == TipoAparelho.TV) R.string.perfil_em_uso_titulo_tv
                else R.string.perfil_em_uso_titulo_outro
            ),
            fontSize = if (tv) 26.sp else 19.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = if (tv) 32.sp else 24.sp,
        )
        Text(
            text = stringResource(
                if (tipo == TipoAparelho.TV) R.string.perfil_em_uso_texto_tv
                else R.string.perfil_em_uso_texto_outro
            ),
            color = Cor.textoSuave,
            fontSize = if (tv) 16.sp else 14.sp,
            lineHeight = if (tv) 24.sp else 20.sp,
            modifier = Modifier.padding(top = if (tv) 12.dp else 10.dp),
        )
        // Passed as tamanho, this is an sp text size: 16 on TV and 15 elsewhere.
        val alturaBotao = if (tv) 16.sp else 15.sp
        val formaBotao = RoundedCornerShape(if (tv) 12.dp else 10.dp)
        // Both layouts and both buttons share this padding, so the buttons look the same whether
        // stacked or side by side.
        val padRow = PaddingValues(horizontal = 12.dp, vertical = if (tv) 14.dp else 13.dp)
        // Celular em pé ou texto ampliado (fator >= 1.5) empilha os botões.
        val emColuna = outro || LocalEscala.current.fator >= 1.5f
        // For example, CEL_EM_PE at fator 1.0 gives a column, TV at fator 1.5 gives a column, and
        // TV at fator 1.2 gives a row.
        if (emColuna) {
            // onFocusChanged sits on the container and reads hasFocus. Moving between the two
            // buttons keeps temFoco true, and only leaving both buttons sets it false.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (tv) 22.dp else 18.dp)
                    .onFocusChanged { temFoco = it.hasFocus },
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only one branch is composed, so foco is attached to exactly one button at a
                // time.
                Botao(
                    stringResource(R.string.perfil_em_uso_escolher_outro),
                    aoClicar = aoEscolherOutro,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(foco),
                    tamanho = alturaBotao,
                    forma = formaBotao,
                    preenchimento = padRow,
                )
                // The Vidro style makes the second choice look secondary to "Escolher outro".
                Botao(
                    stringResource(R.string.perfil_em_uso_usar_mesmo_assim),
                    aoClicar = aoUsarMesmoAssim,
                    modifier = Modifier.fillMaxWidth(),
                    estilo = EstiloBotao.Vidro,
                    tamanho = alturaBotao,
                    forma = formaBotao,
                    preenchimento = padRow,
                )
            }
        } else {
            // Each button takes weight 1f, so in a row the two buttons split the width equally
            // after the 12 dp gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (tv) 24.dp else 18.dp)
                    .onFocusChanged { temFoco = it.hasFocus },
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Botao(
                    stringResource(R.string.perfil_em_uso_escolher_outro),
                    aoClicar = aoEscolherOutro,
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(foco),
                    tamanho = alturaBotao,
                    forma = formaBotao,
                    preenchimento = padRow,
                )
                Botao(
                    stringResource(R.string.perfil_em_uso_usar_mesmo_assim),
                    aoClicar = aoUsarMesmoAssim,
                    modifier = Modifier.weight(1f),
                    estilo = EstiloBotao.Vidro,
                    tamanho = alturaBotao,
                    forma = formaBotao,
                    preenchimento = padRow,
                )
            }
        }
    }
}

// Selo em negrito âmbar, centralizado e limitado à largura dada.
@Composable
fun SeloEmUso(texto: String, largura: Dp, tv: Boolean = false) {
    // On TV the width cap grows by 40 dp and the text stays on one line. Elsewhere it may wrap to
    // two lines, and any longer text ends in an ellipsis.
    Text(
        text = texto,
        modifier = Modifier.widthIn(max = if (tv) largura + 40.dp else largura),
        color = Ambar,
        fontSize = if (tv) 15.sp.fixo() else 12.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        maxLines = if (tv) 1 else 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Amber-bordered pill with a dot, telling the user that the profile was taken. The caller's
 * modifier positions it.
 */
@Composable
fun AvisoPerfilTomado(familia: Familia, modifier: Modifier = Modifier) {
    val tv = familia == Familia.TV
    // A 999 dp radius is far larger than half the pill's height, so the short ends become full
    // semicircles.
    val forma = RoundedCornerShape(999.dp)
    // The caller's modifier comes first, then 16 dp of horizontal margin, so the pill never
    // touches the side edges.
    Box(modifier = modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        // Order matters here. shadow comes before clip, so the shadow is drawn outside the clipped
        // shape. background and border follow the same shape, and padding comes last, so it is the
        // inner spacing around the dot and the text.
        Row(
            modifier = Modifier
                .shadow(16.dp, forma)
                .clip(forma)
                .background(CorAjustes.dialogo)
                .border(1.dp, Ambar.copy(alpha = 0.55f), forma)
                .padding(horizontal = if (tv) 24.dp else 16.dp, vertical = if (tv) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An amber dot, 10 dp on TV and 8 dp elsewhere, centred vertically beside the text by
            // the Row.
            Box(modifier = Modifier.size(if (tv) 10.dp else 8.dp).clip(CircleShape).background(Ambar))
            Text(
                text = stringResource(R.string.perfil_em_uso_tomado),
                color = Cor.texto,
                fontSize = if (tv) 16.sp else 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
