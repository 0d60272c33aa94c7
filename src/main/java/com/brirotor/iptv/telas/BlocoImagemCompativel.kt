/*
 * Renders the image-mode setting block: a title, an explanation, one selectable card per
 * EscolhaImagem entry, and a status line. The caller owns the selection. Tapping a card only
 * passes that entry to aoEscolher, so the highlight moves only when the caller recomposes with a
 * new escolha. The status line shows compativel, not the chosen option, together with the hardware
 * and model from ficha.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource

import com.brirotor.iptv.R
import com.brirotor.iptv.desempenho.EscolhaImagem
import com.brirotor.iptv.desempenho.FichaGrafica
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.CartaoOpcao
import com.brirotor.iptv.tema.Cor

@Composable
internal fun BlocoImagemCompativel(
    familia: Familia,
    escolha: EscolhaImagem,
    compativel: Boolean,
    ficha: FichaGrafica,
    aoEscolher: (EscolhaImagem) -> Unit,
) {
    // This flag sets every font size and line height below. Any family other than TV gets the
    // smaller sizes.
    val tv = familia == Familia.TV
    Text(
        stringResource(R.string.imagem_titulo),
        modifier = Modifier.padding(top = 16.dp),
        fontSize = if (tv) 18.sp else 15.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    Text(
        stringResource(R.string.imagem_explica),
        modifier = Modifier.padding(top = 6.dp),
        color = Cor.textoSuave,
        fontSize = if (tv) 14.sp else 12.sp,
        lineHeight = if (tv) 20.sp else 17.sp,
    )
    // Um cartão de IGUAL largura para cada opção.
    Row(
        modifier = Modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Cards follow the enum's declaration order. The when below is exhaustive, so adding an
        // entry without a label branch fails to compile.
        EscolhaImagem.entries.forEach { e ->
            val rotulo = when (e) {
                EscolhaImagem.AUTOMATICO -> stringResource(R.string.imagem_auto)
                EscolhaImagem.LIGADO -> stringResource(R.string.imagem_ligado)
                EscolhaImagem.DESLIGADO -> stringResource(R.string.imagem_desligado)
            }
            // weight(1f) gives each card an equal share of the row. With three entries, each card
            // takes a third of the width left after the two 8 dp gaps.
            CartaoOpcao(
                escolhida = e == escolha,
                aoEscolher = { aoEscolher(e) },
                modifier = Modifier.weight(1f),
                raio = 12.dp,
                borda = 2.dp,
                padding = PaddingValues(10.dp),
                arranjo = 4.dp,
            ) {
                // The label is centered so that short and long labels line up inside equal-width
                // cards.
                Text(
                    rotulo,
                    fontSize = if (tv) 15.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
    // O estado atual + a ficha deste aparelho (hardware e modelo).
    Text(
        stringResource(
            R.string.imagem_aparelho,
            stringResource(
                if (compativel) R.string.imagem_estado_ligado else R.string.imagem_estado_desligado,
            ),
            ficha.hardware,
            ficha.model,
        ),
        modifier = Modifier.padding(top = 10.dp),
        color = Cor.rotulo,
        fontSize = if (tv) 13.sp else 11.sp,
    )
}
