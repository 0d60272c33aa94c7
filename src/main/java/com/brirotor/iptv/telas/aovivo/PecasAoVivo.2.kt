package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.brirotor.iptv.Item
import com.brirotor.iptv.Repo
import com.brirotor.iptv.telas.comum.EstadoAoVivo
import com.brirotor.iptv.tema.Cor

/**
 * Logo do canal usada nos cartões/modais do Ao vivo. Cai pras iniciais se a URL faltar ou quebrar.
 *
 * [fundoTransparente] = true deixa o fundo em volta da logo TRANSPARENTE (em vez do quadrado escuro padrão).
 */
@Composable
fun LogoCanal(
    item: Item,
    largura: Dp,
    altura: Dp,
    raio: Dp,
    fonteSigla: TextUnit,
    modifier: Modifier = Modifier,
    fundoTransparente: Boolean = false,
    soLogo: Boolean = false,
) {
    // Keyed on the name only, so the initials are not recomputed on every recomposition.
    val sigla = remember(item.name) { EstadoAoVivo.sigla(item.name) }

    // Opções em ordem: a logo do item (se não vazia) e depois a logo de reserva do Repo, sem repetir.
    // A primeira que ainda não quebrou é a usada; cada falha avança pra próxima.
    val opcoes = remember(item.logo, item.name) {
        // A blank logo is dropped, and distinct() keeps the same URL from being tried twice when
        // the fallback equals the item's logo.
        listOfNotNull(item.logo?.takeIf { it.isNotBlank() }, Repo.logoFallback(item.name)).distinct()
    }
    // Keyed on opcoes so the failure count starts over when the item's logo or name changes.
    var falhas by remember(opcoes) { androidx.compose.runtime.mutableIntStateOf(0) }
    // Bumping falhas after a failure re-runs this choice; logosQuebradas is kept outside this
    // composable, so a URL that broke once is skipped here and in every other logo that lists it.
    val url = remember(falhas, opcoes) { opcoes.firstOrNull { it !in logosQuebradas } }

    Box(
        modifier = modifier.size(largura, altura).clip(RoundedCornerShape(raio))
            .then(if (fundoTransparente || soLogo) Modifier else Modifier.background(brush = FundoSigla)),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            // sem URL válida → iniciais
            if (soLogo) {
                // In soLogo mode the outer Box has no background, so the initials bring their own
                // dark fill.
                Box(Modifier.fillMaxSize().background(brush = FundoSigla), contentAlignment = Alignment.Center) {
                    SiglaCanal(sigla, fonteSigla)
                }
            } else {
                SiglaCanal(sigla, fonteSigla)
            }
        } else {
            // The callback records the broken URL before counting the failure, so the next pick
            // already excludes it.
            ImagemLogo(url, sigla, fonteSigla, fundoTransparente, soLogo) { quebrada ->
                logosQuebradas.add(quebrada)
                falhas++
            }
        }
    }
}

@Composable
private fun SiglaCanal(sigla: String, fonte: TextUnit) {
    Text(sigla, color = Cor.texto, fontSize = fonte, fontWeight = FontWeight.ExtraBold, maxLines = 1)
}
