package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.catalogoAoVivo
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.tema.Cor
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

// Peças compartilhadas da TV ao vivo: EPG, fallback de logo, foco e a estrela dos favoritos.

/** Vértices da estrela (5 pontas) num quadro 24×24 — desenhada à mão, sem drawable. */
private val PONTOS_ESTRELA = floatArrayOf(
    12f, 3f, 14.7f, 8.6f, 20.8f, 9.5f, 16.4f, 13.8f, 17.4f, 19.9f,
    12f, 17f, 6.6f, 19.9f, 7.6f, 13.8f, 3.2f, 9.5f, 9.3f, 8.6f,
)

/** Degradê de fundo do fallback de logo (canais sem arte). */
private val FundoSigla = Brush.linearGradient(listOf(CorAoVivo.logoClaro, Cor.fundoMeio))

/** Logos que falharam ao carregar nesta sessão: evita re-tentar a cada scroll. */
private val logosQuebradas: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

/** Relógio "agora" (epoch s), atualizado a cada 15 s. */
@Composable
fun rememberAgora(): State<Long> = produceState(System.currentTimeMillis() / 1000) {
    // The loop ends only when the composition leaves, which cancels produceState's coroutine at
    // the delay.
    while (true) {
        delay(15_000)
        value = System.currentTimeMillis() / 1000
    }
}

/** Programação de [canalId]: começa com o que já está guardado e depois é recarregada a cada
 *  [catalogoAoVivo.validadeEpgMs]. null quando não há canal ou ainda não há dados. */
@Composable
fun rememberProgramas(
    conta: Conta,
    canalId: String?,
    completo: Boolean,
): List<Programa>? {
    // Keyed on conta, canalId and completo, so switching channel resets to the stored programmes
    // for the new one instead of showing the previous channel's list.
    val progs = remember(conta, canalId, completo) {
        mutableStateOf(canalId?.let { catalogoAoVivo.programasGuardados(conta, it, completo) })
    }
    // Recarrega periodicamente enquanto o canal estiver na tela: o EPG muda com o tempo.
    LaunchedEffect(conta, canalId, completo) {
        // With no channel the state stays null and nothing is fetched.
        if (canalId == null) return@LaunchedEffect
        while (true) {
            // The first fetch runs immediately, before any delay, so the stored value is replaced
            // as soon as the effect starts.
            progs.value = catalogoAoVivo.programas(conta, canalId, completo)
            delay(catalogoAoVivo.validadeEpgMs)
        }
    }
    return progs.value
}

/** Tenta [requestFocus] a cada novo quadro, até [quadros] vezes; devolve true na primeira tentativa
 *  que não falhar e false se nenhuma der certo. */
suspend fun FocusRequester.focarQuandoPuder(quadros: Int = 20): Boolean {
    repeat(quadros) {
        withFrameNanos { }
        // runCatching turns a throwing requestFocus into a retry on the next frame instead of a
        // crash, so a target not yet attached just costs one more frame.
        if (runCatching { requestFocus() }.isSuccess) return true
    }
    return false
}

/** A estrela da guia: cheia (ouro) quando favorita, só o contorno na cor da barra fraca quando não. */
@Composable
fun Estrela(cheia: Boolean, tamanho: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(tamanho)) {
        // Scale from the 24×24 grid to the drawn size; using minDimension keeps the star inside a
        // non-square canvas, e.g. 48×36 px gives e = 1.5.
        val e = size.minDimension / 24f
        val caminho = Path().apply {
            moveTo(PONTOS_ESTRELA[0] * e, PONTOS_ESTRELA[1] * e)
            var i = 2
            while (i < PONTOS_ESTRELA.size) {
                lineTo(PONTOS_ESTRELA[i] * e, PONTOS_ESTRELA[i + 1] * e)
                i += 2
            }
            close()
        }
        // Filled stars get the fill first and then the round-joined outline in the same colour, so
        // the rim matches the unfilled star's thickness.
        if (cheia) drawPath(caminho, CorAoVivo.ouro)
        drawPath(
            caminho,
            color = if (cheia) CorAoVivo.ouro else CorAoVivo.barraFraca,
            style = Stroke(width = e * 1.6f, join = StrokeJoin.Round),
        )
    }
}
