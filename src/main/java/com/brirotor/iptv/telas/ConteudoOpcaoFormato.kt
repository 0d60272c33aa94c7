/*
 * Draws the body of one screen-format option card: a small preview whose shape depends on the
 * format, beside the format's name and description. The preview is a gradient inside a 4 dp frame
 * whose colour flips with escolhido, so the chosen card stands out without any change in size.
 * Everything is read from the constructor values, and no state is kept, so the card changes only
 * when the caller passes new values.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.tema.Cor

// Option card content: screen-shape preview plus name and description of the format
internal class ConteudoOpcaoFormato(
    private val f: Formato,
    private val escolhido: Boolean,
    private val nome: String,
    private val desc: String
) : @Composable (ColumnScope) -> Unit {

    /**
     * The ColumnScope receiver is not used; the content is a single Row.
     */
    @Composable
    override fun invoke(coluna: ColumnScope) {
        // The row is as tall as the taller of the preview and the text block; both are centred
        // vertically with 10 dp between them.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // EM_PE gets a tall 34x60 preview; every other format, including any added later,
            // falls through to the wide 60x34 shape, so a new portrait-like value needs its own
            // branch.
            val (w, h) = when (f) {
                // Returning a pair picks width and height in one branch, so the two always come
                // from the same format.
                Formato.EM_PE -> 34.dp to 60.dp
                else -> 60.dp to 34.dp
            }
            // The outer box's colour is swapped when chosen (fundo vs texto), forming a 4dp frame
            // around the gradient; the padding must come after clip and background so the frame
            // stays inside the rounded corners.
            Box(
                Modifier
                    .size(w, h)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (escolhido) Cor.fundo else Cor.texto)
                    .padding(4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Fills whatever the frame leaves: 26x52 for the tall shape, 52x26 for the wide
                // one.
                Box(
                    Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(Cor.ciano, Cor.cianoEscuro)
                            )
                        )
                )
            }
            // Nothing here caps the text width, so a long name or description wraps within
            // whatever width the card leaves after the preview.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(nome, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The description takes the current content colour at 70% alpha, so it follows the
                // card's colour rather than a fixed theme colour.
                Text(
                    desc, color = LocalContentColor.current.copy(alpha = 0.7f),
                    fontSize = 10.sp
                )
            }
        }
    }
}
