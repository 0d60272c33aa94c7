package com.brirotor.iptv.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.telas.aovivo.BarraProgresso
import com.brirotor.iptv.telas.aovivo.SeloAoVivo
import com.brirotor.iptv.telas.aovivo.rememberProgramas
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.tema.Cor
import java.util.TimeZone
import kotlinx.coroutines.delay

/**
 * Barra horizontal de informacao do canal ao vivo, perto da base da tela.
 * Mostra nome + agora + progresso do que esta passando, e o proximo programa.
 *
 * Visibilidade: aparece SEMPRE por uns segundos ao abrir o canal (mesmo sem controles,
 * e o usuario ja sai sabendo o que esta passando); depois acompanha os controles.
 */
@Composable
fun BarraInfoAoVivo(
    conta: Conta,
    canal: Item,
    controlesVisiveis: Boolean,
    modifier: Modifier = Modifier,
    /** Folga embaixo pra barra ficar acima da barra de transporte. */
    espacoEmbaixo: Dp = 96.dp,
) {
    // The device time zone is read once per composition entry, so a zone change while the screen
    // is open does not affect the displayed times.
    val fuso = remember { TimeZone.getDefault() }
    // The short guide is enough: the bar shows only what is on now and what comes next.
    val programas = rememberProgramas(conta, canal.id, completo = false)
    // Relogio cadenciado pro progresso andar; a espera vem de RegrasBarraAoVivo.esperaMs.
    var agora by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Recomputed whenever the clock ticks or the schedule arrives; a null result means there is no
    // EPG data to show for this moment.
    val estado = remember(programas, agora) { RegrasBarraAoVivo.estado(programas, agora) }
    val agAtual = estado?.atual
    // Keyed on the current programme too, so when the programme changes the loop restarts with a
    // wait recomputed from the new state instead of one taken from the previous programme.
    LaunchedEffect(programas, agAtual) {
        while (true) {
            // The loop body reads `estado` and `agora` as they were when the effect started; only
            // a change of `programas` or `agAtual` restarts it with fresh values.
            delay(RegrasBarraAoVivo.esperaMs(estado, agora))
            // Epoch seconds, the same unit as the initial value, so progress and wait calculations
            // compare like with like.
            agora = System.currentTimeMillis() / 1000
        }
    }

    /** Some sozinha uns segundos depois de abrir o canal. */
    var mostrandoAoAbrir by remember(canal.id) { mutableStateOf(true) }
    // Keyed on the channel, together with the `remember(canal.id)` above, so switching channels
    // shows the bar again for a fresh 6 seconds.
    LaunchedEffect(canal.id) {
        delay(MOSTRAR_AO_ABRIR_MS)
        mostrandoAoAbrir = false
    }

    // Visible while the controls are visible or during the first 6 seconds after opening; after
    // that it follows the controls only.
    AnimatedVisibility(
        visible = controlesVisiveis || mostrandoAoAbrir,
        modifier = modifier.fillMaxWidth(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Faixa ocupa a largura toda; o conteudo fica com largura maxima de leitura.
        // `espacoEmbaixo` reserva a barra de transporte.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.70f),
                            ),
                        ),
                    )
                    .padding(
                        start = 24.dp,
                        end = 24.dp,
                        top = 40.dp,
                        bottom = espacoEmbaixo,
                    ),
        ) {
            // On wide screens the content stops at 760dp, while the gradient still spans the full
            // width of the strip.
            Column(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    SeloAoVivo(
                        fonte = 12.sp,
                        pad = PaddingValues(horizontal = 8.dp, vertical = 3.dp),
                    )
                    // The weight makes the title take the leftover space and shrink with an
                    // ellipsis, keeping the badge and the time range always visible.
                    Text(
                        // Sem EPG: so o nome; com EPG: o programa no lugar do nome.
                        text = agAtual?.titulo ?: canal.name,
                        color = Cor.texto,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    if (agAtual != null) {
                        Text(
                            text = GradeEpg.faixa(agAtual, fuso),
                            color = Cor.textoSuave,
                            fontSize = 17.sp,
                            maxLines = 1,
                        )
                    }
                }
                // `estado` cannot be null when `agAtual` is not null, because `agAtual` comes from
                // `estado`.
                if (agAtual != null) {
                    BarraProgresso(
                        progresso = estado!!.progresso,
                        cor = Cor.ciano,
                        altura = 4.dp,
                        modifier = Modifier.fillMaxWidth(),
                        fundo = Cor.texto.copy(alpha = 0.25f),
                    )
                }
                // The "up next" row shows up independently of a current programme, for example
                // when there is a gap in the schedule before the next one.
                estado?.proximo?.let { prox ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.ao_vivo_a_seguir_2),
                            color = Cor.ciano,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 1.4.sp,
                        )
                        Text(
                            text = prox.titulo,
                            color = Cor.texto,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // Only the start time of the next programme is shown, in the same time
                        // zone as the current programme's range.
                        Text(
                            text = GradeEpg.hora(prox.inicio, fuso),
                            color = Cor.textoSuave,
                            fontSize = 17.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/** Quanto tempo a barra aparece sozinha ao abrir um canal. */
private const val MOSTRAR_AO_ABRIR_MS = 6_000L
