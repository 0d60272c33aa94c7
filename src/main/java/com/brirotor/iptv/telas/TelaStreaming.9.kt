package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.FileiraStreaming
import com.brirotor.iptv.telas.comum.FormatoCartao
import com.brirotor.iptv.telas.comum.PaginaStreaming
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.contorno
import com.brirotor.iptv.telas.pecas.tomDe
import com.brirotor.iptv.tema.Cor

// --- Fileiras do catálogo e cartões avulsos ---

/** Escolhe pôster ou paisagem conforme o formato de cartão da fileira. */
@Composable
private fun FileiraAtualizados(
    m: MedidasFileiras,
    abrir: (Item) -> Unit,
    memoria: MemoriaFoco,
    e: EstadoStreaming,
    itens: List<Item>,
    fileira: FileiraStreaming,
    prefixo: String,
    aoFocar: () -> Unit,
) {
    val cartao = PaginaStreaming.formato(fileira)
    // The when is exhaustive over FormatoCartao, so a new card format will not compile until it
    // gets a branch here.
    when (cartao) {
        FormatoCartao.RETRATO -> FileiraPoster(
            itens,
            m.posterL,
            m.posterA,
            m.margem,
            m.gap,
            abrir,
            memoria,
            aoFocar,
            prefixo,
        )
        // Only the landscape row receives e.xtream; the poster row never reads the streaming
        // state.
        FormatoCartao.PAISAGEM -> FileiraPaisagem(
            e.xtream,
            itens,
            m.cardL,
            m.cardA,
            m.margem,
            m.gap,
            abrir,
            memoria,
            aoFocar,
            prefixo,
        )
    }
}

@Composable
private fun CartaoGenero(
    nome: String,
    cores: List<Color>?,
    largura: Dp,
    altura: Dp,
    texto: TextUnit,
    modifier: Modifier,
    aoFocar: (() -> Unit)?,
    aoClicar: () -> Unit,
) {
    // Starts unfocused on every new composition; the contour appears only once focus actually
    // arrives.
    var focado by remember { mutableStateOf(false) }
    // The same 10.dp radius is passed to contorno, so the clip, border and focus outline follow
    // one curve.
    val forma = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .size(largura, altura)
            .contorno(focado, 10.dp)
            .onFocusChanged {
                // Keeps the contour in step with real focus, so it clears again when focus moves
                // away.
                focado = it.isFocused
                // Fires only on gaining focus, never on losing it; a null callback means the card
                // does not report focus.
                if (it.isFocused) aoFocar?.invoke()
            }
            .clip(forma)
            // Sem cores próprias, o degradê parte de um tom derivado do nome.
            .background(Brush.linearGradient(cores ?: listOf(tomDe(nome), Cor.fundoMeio)))
            .border(1.dp, Color(0x2EAFC6E6), forma)
            .clickable(onClick = aoClicar)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Long genre names wrap to at most two lines and then end in an ellipsis, so the card
        // height stays fixed.
        Text(
            text = nome,
            fontSize = texto,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
