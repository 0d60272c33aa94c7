/*
 * Draws the body of one text-size option card as a preview of the scale e. A large sample and a
 * closing line are sized through tamanhoAmostra from e.pct, and they frame the percentage label
 * and the subtitle from MenuAjustes. Only the two samples follow the option's scale; the label and
 * the subtitle keep plain sp values.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.telas.ajustes.fixo
import com.brirotor.iptv.telas.comum.MenuAjustes
import com.brirotor.iptv.tema.EscalaTexto

// Option card content: sample text rendered at the given text scale
internal class ConteudoOpcaoTamanhoTexto(
    private val e: EscalaTexto
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(coluna: ColumnScope) {
        // Sizes are scaled by the option's own percentage and then fixed, so each card previews
        // its scale without the active text scale applying twice.
        val tamanhoVisualTop = tamanhoAmostra(34, e.pct)
        // The line height equals the font size, so the large sample gets no extra leading above or
        // below its glyphs.
        Text(
            text = stringResource(R.string.config_aa),
            fontSize = tamanhoVisualTop.sp.fixo(),
            fontWeight = FontWeight.ExtraBold,
            lineHeight = tamanhoVisualTop.sp.fixo()
        )
        // The percentage label stays at 22sp on every card so it can be compared across options.
        Text(
            text = "${e.pct}%",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // The subtitle text comes from MenuAjustes.subEscala for this scale. It takes 75% of the
        // current content colour, so it follows the card's colour.
        Text(
            text = MenuAjustes.subEscala(e),
            color = LocalContentColor.current.copy(alpha = 0.75f),
            fontSize = 13.sp
        )
        // The closing sample uses a 13sp base, the same size as the unscaled subtitle above it.
        val tamanhoVisualSub = tamanhoAmostra(13, e.pct)
        Text(
            text = stringResource(R.string.config_ate_o_fim_da_noite),
            fontSize = tamanhoVisualSub.sp.fixo(),
            textAlign = TextAlign.Center
        )
    }
}
