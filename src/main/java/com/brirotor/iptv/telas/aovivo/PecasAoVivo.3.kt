package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.InlinePlayer
import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.tema.Cor

@Composable
fun PreviaCanal(
    canal: Item?,
    modifier: Modifier,
    raio: Dp,
    selo: TextUnit,
    seloPad: PaddingValues = PaddingValues(horizontal = 9.dp, vertical = 4.dp),
    seloMargem: Dp = 12.dp,
    rodapeTv: Boolean = false,
    aoTelaCheia: (() -> Unit)? = null,
    /** Quando falso, a prévia fica parada: fundo + logo, SEM tocar o canal. */
    tocar: Boolean = true,
) {
    // The clip applies to every child, so the player, the placeholder and the gradient strip all
    // share the rounded corners given by raio.
    Box(modifier.clip(RoundedCornerShape(raio))) {
        // Sem tocar: exibe só fundo + logo, sem abrir o stream do canal.
        InlinePlayer(
            canal?.url?.takeIf { tocar },
            Modifier.fillMaxSize(),
            true,
        )
        // The placeholder is drawn over the player whenever nothing plays, either because there is
        // no channel or because tocar is false, so the preview shows background and logo instead
        // of an empty player.
        if (canal == null || !tocar) {
            Box(Modifier.matchParentSize().fundoPrevia(), contentAlignment = Alignment.Center) {
                // With a null channel the placeholder is only the background, with no logo.
                if (canal != null) LogoCanal(canal, 96.dp, 64.dp, 10.dp, 20.sp)
            }
        }
        // The live badge appears only when a channel exists, even if it is not playing.
        if (canal != null) {
            SeloAoVivo(
                fonte = selo,
                modifier = Modifier.align(Alignment.TopStart).padding(seloMargem),
                pad = seloPad,
            )
        }
        // Faixa-legenda no TV com logo e nome do canal.
        if (rodapeTv && canal != null) {
            // The gradient runs from fully transparent to mostly opaque in the same color, so the
            // strip fades into the video above it and the text stays readable at the bottom.
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0x0006223F), Color(0xE606223F)),
                        ),
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The logo drops its own background here because it sits on the gradient strip.
                LogoCanal(canal, 46.dp, 30.dp, 6.dp, 11.sp, Modifier.padding(end = 4.dp), fundoTransparente = true)
                // Weight 1f lets the name take the leftover width and end in an ellipsis, so the
                // hint on the right keeps its full size.
                Text(
                    text = canal.name,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "OK",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0x26F1F6FF))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
                Text(
                    stringResource(R.string.pecas_ao_vivo_tela_cheia_2),
                    color = Cor.textoSuave,
                    fontSize = 12.sp,
                )
            }
        }
        // Canto inferior direito da prévia: entra em tela cheia.
        if (aoTelaCheia != null && canal != null) {
            // This sits in the same bottom corner as the TV strip, so it is drawn after the strip
            // and stays on top when both are shown.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(CorAoVivo.botaoEscuro)
                    .clickable(
                        onClickLabel = stringResource(R.string.pecas_ao_vivo_tela_cheia),
                        onClick = aoTelaCheia,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon and the click share one description text, so screen readers announce
                // the same action for both.
                Icon(
                    Icons.Filled.Fullscreen,
                    contentDescription = stringResource(R.string.pecas_ao_vivo_tela_cheia),
                    tint = Cor.texto,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}
