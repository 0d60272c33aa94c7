/*
 * Draws the "a seguir" section header as one full-width Text in the label color, extra-bold with
 * 1.4 sp letter spacing. Only the font size comes from the caller, and it is fixed when the
 * instance is built.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.tema.Cor

/** Cabeçalho do bloco "a seguir". */
internal class CabecalhoASeguir(
    private val fonteRotulo: TextUnit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // linhaTopo comes before padding, so it works on the outer bounds, outside the 8dp and 4dp
        // gaps.
        Text(
            text = stringResource(R.string.ao_vivo_a_seguir_2),
            modifier = Modifier
                .fillMaxWidth()
                .linhaTopo()
                .padding(top = 8.dp, bottom = 4.dp),
            color = Cor.rotulo,
            fontSize = fonteRotulo, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.4.sp,
        )
    }
}
