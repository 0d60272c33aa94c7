package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.pecas.contorno
import com.brirotor.iptv.telas.pecas.tomDe
import com.brirotor.iptv.telas.vod.posterDeReserva
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.localModoLeve
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private val VeuTransparente = FundoStreaming.copy(alpha = 0f)
private val VeuNomeCartao = Color(0xD9041629L) // veu bem escuro para o nome ficar legivel
private val TrilhoProgresso = Color.White.copy(alpha = 0.35f)

/**
 * Capa 16:9 das linhas.
 *
 * Usa a arte horizontal do destaque do item; se ela falta ou falha, o logo do item; e, por fim,
 * um poster de reserva. O nome entra POR CIMA da parte de baixo, sobre um véu em degradê. [cantos]
 * arredonda a capa.
 * [fracao] (0..1) desenha uma barra de progresso fina na base da capa.
 */
@Composable
private fun CapaPaisagem(
    xtream: Profile, item: Item, largura: Dp, altura: Dp, cantos: Dp,
    modifier: Modifier, aoFocar: () -> Unit, fracao: Float? = null, aoClicar: () -> Unit
) {
    val focado = remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(cantos)
    // Fontes de imagem:
    //  - horizontal: a arte do destaque do item;
    //  - reserva: um poster de reserva, pedido só para os itens que ficam SEM capa nem logo.
    val leve = localModoLeve.current
    // Keyed on item and leve: a new item restarts from the provisional highlight and the 300 ms
    // wait, and toggling light mode reruns the producer.
    val destaque = produceState(CatalogoDestaque.provisorio(item), item, leve) {
        // Modo leve não carrega o destaque; fica o provisório.
        if (!leve) {
            delay(300) // debounce: cartões que passam rápido no scroll não disparam a carga
            // Keeps the current value so a failed load leaves whatever was already shown instead
            // of clearing the card.
            val atual = value
            value = try {
                CatalogoDestaque.carregar(xtream, item)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                atual
            }
        }
    }.value
    val horizontal = destaque.arte.url
    // Keyed on the URL, so a new horizontal art gets a fresh try even after the previous one
    // failed.
    val falhou = remember(horizontal) { mutableStateOf(false) }
    // O logo é a alternativa antes do poster de reserva. Reinicia a cada logo.
    val falhouLogo = remember(item.logo) { mutableStateOf(false) }
    // True only when both the art and the logo are unusable (blank or already failed); only then
    // is the backup poster requested.
    val semCapa = (falhou.value || horizontal.isNullOrBlank()) && (falhouLogo.value || item.logo.isNullOrBlank())
    val reserva = posterDeReserva(item, semCapa)

    // Cadeia de fallback na ORDEM DE EXIBIÇÃO (a imagem usada pode trocar ao vivo):
    //   1. arte horizontal → 2. logo do item → 3. poster de reserva.
    // Cada estágio que falha avança; o próximo toma o lugar via `falhou`/`falhouLogo`.
    val imagem = when {
        // Blank counts as missing, same as null, so an empty URL falls through without a load
        // attempt.
        !falhou.value && !horizontal.isNullOrBlank() -> horizontal
        !falhouLogo.value && !item.logo.isNullOrBlank() -> item.logo
        else -> reserva.value
    }
    Box(
        modifier
            .size(largura, altura)
            .contorno(focado.value, cantos)
            .onFocusChanged(remember(aoFocar) { { estado: FocusState -> focado.value = estado.isFocused; if (estado.isFocused) aoFocar() } })
            .clip(forma).background(Brush.linearGradient(listOf(tomDe(item.id), Cor.fundoMeio)))
            .clickable(onClick = aoClicar),
        contentAlignment = Alignment.BottomStart
    ) {
        // With no usable image only the tone gradient from item.id shows behind the veil and the
        // name.
        if (!imagem.isNullOrBlank()) AsyncImage(
            model = imagem, contentDescription = item.name, modifier = Modifier.fillMaxSize(),
            // Cada estágio que falha avança a cadeia (via state).
            onError = remember(imagem, horizontal, falhou, item, falhouLogo, reserva) { { _: AsyncImagePainter.State.Error ->
                when {
                    // Compared by value against the current sources, so an error from the backup
                    // poster matches neither branch and the chain stops there.
                    imagem == horizontal -> falhou.value = true
                    imagem == item.logo -> falhouLogo.value = true
                }
            } },
            // Arte "cover": preenche o 16:9 inteiro, com o recorte ancorado no topo-centro, o que
            // preserva a parte de cima da imagem.
            alignment = Alignment.TopCenter, contentScale = ContentScale.Crop
        )
        // Legibilidade: véu em degradê, transparente em cima e escuro na base, para dar contraste
        // ao nome que fica por cima da imagem.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.45f to VeuTransparente, 1f to VeuNomeCartao))
        )
        // Declared after the veil, so it draws on top of the image and gradient.
        Text(
            Formatos.tituloLimpo(item.name), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            // Com barra de progresso o nome sobe para não ficar coberto por ela.
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = if (fracao != null) 12.dp else 8.dp)
        )
        // Barra de progresso fina: preenche da esquerda → quanto já foi
        // assistido. Só quando a tela passa uma fração; limitada a 0..1.
        if (fracao != null) {
            // Aligned to the bottom by the outer Box, with the 4 dp track drawn under the filled
            // part.
            Box(
                Modifier.fillMaxWidth().height(4.dp).background(TrilhoProgresso),
                contentAlignment = Alignment.TopStart
            ) {
                // A fraction of 0.25 fills a quarter of the width; values below 0 or above 1 are
                // held at the ends, so an empty or full bar.
                Box(
                    Modifier.fillMaxWidth(fraction = fracao.coerceIn(0f, 1f)).height(4.dp).background(Cor.ciano)
                )
            }
        }
    }
}
