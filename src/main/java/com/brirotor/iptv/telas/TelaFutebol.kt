/*
 * Shows today's and tomorrow's football matches as cards that open the channel broadcasting them.
 * `TelaFutebol` loads the match list once per profile and passes it through `separar`, which
 * classifies matches by the current time and the device time zone. `grade.visao` then picks what
 * the chosen day tab and championship show. Both selections are kept with `rememberSaveable`. The
 * current time is read only during recomposition, so a match moves between "live" and "later" only
 * when the screen redraws.
 */
package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoFutebol
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.DiaFut
import com.brirotor.iptv.telas.comum.GradeFut
import com.brirotor.iptv.telas.comum.JogoFut
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Quanto dura um jogo, em ms: começado há menos que isso, está ao vivo. */
private const val DURACAO_JOGO = 2 * 60 * 60 * 1000L

/**
 * A tela de futebol: os jogos do dia ([CatalogoFutebol.jogos]) nas abas de data
 * ([DiaFut]) e de campeonato; um jogo tocado abre o canal que o transmite.
 */
@Composable
fun TelaFutebol(familia: Familia, xtream: Profile, ir: (Tela) -> Unit, voltar: () -> Unit) {
    BackHandler(onBack = voltar)
    // Card sizes, gaps and font sizes all come from `TamCartao`, chosen once by device family.
    val t = if (familia == Familia.TV) TamCartao.TV else TamCartao.CEL
    var dia by rememberSaveable { mutableStateOf(DiaFut.HOJE) }
    // A null `camp` means all championships.
    var camp by rememberSaveable { mutableStateOf<String?>(null) }
    // The value is null while loading, which is how loading is told apart from an empty list. It
    // reloads when `xtream` changes.
    val jogos by produceState<List<JogoFut>?>(null, xtream) { value = CatalogoFutebol.jogos(xtream) }
    val agora = System.currentTimeMillis()
    val fuso = TimeZone.getDefault()
    // While loading, this splits an empty list, giving an empty grade. The `jogos == null` flag on
    // the next line decides whether the loading text is shown instead.
    val grade = separar(jogos.orEmpty(), agora, fuso)
    val e = EstadoFutebol(jogos == null, agora, fuso, grade, dia, grade.visao(dia, camp))
    Column(
        Modifier.fillMaxSize().fundoAzul().verticalScroll(rememberScrollState()).padding(t.padH),
        verticalArrangement = Arrangement.spacedBy(t.gap),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(t.gap), verticalAlignment = Alignment.CenterVertically) {
            Pilula(stringResource(R.string.futebol_voltar), false, voltar)
            Text(stringResource(R.string.futebol_futebol), color = Cor.texto, fontSize = t.placar, fontWeight = FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(t.gap)) {
            DiaFut.entries.forEach { d -> Pilula(d.rotulo, d == e.dia, { dia = d }) }
        }
        if (e.visao.camps.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(t.gap)) {
            Pilula(stringResource(R.string.futebol_todos), e.visao.campAtivo == null, { camp = null })
            e.visao.camps.forEach { c -> Pilula(c, c == e.visao.campAtivo, { camp = c }) }
        }
        when {
            e.carregando -> Text(stringResource(R.string.futebol_carregando_os_jogos), color = Cor.textoSuave, fontSize = t.time)
            // The empty-state message depends on the day tab; `when` covers every `DiaFut` entry.
            e.visao.aoVivo.isEmpty() && e.visao.lista.isEmpty() -> Text(
                stringResource(when (e.dia) {
                    DiaFut.AGORA -> R.string.futebol_nenhum_jogo_ao_vivo_agora
                    DiaFut.HOJE -> R.string.futebol_nenhum_jogo_mais_tarde_hoje
                    DiaFut.AMANHA -> R.string.futebol_nenhum_jogo_amanha_ainda
                }),
                color = Cor.textoSuave, fontSize = t.time,
            )
            else -> {
                if (e.visao.aoVivo.isNotEmpty()) Text(stringResource(R.string.futebol_ao_vivo), color = Cor.rotulo, fontSize = t.camp)
                e.visao.aoVivo.forEach { j -> CartaoJogo(j, true, e.fuso, t) { ir(Tela.Player(j.canal)) } }
                // The "Mais tarde" header appears only on the HOJE tab; other tabs list the games
                // without a heading.
                if (e.visao.lista.isNotEmpty() && e.dia == DiaFut.HOJE) Text(stringResource(R.string.futebol_mais_tarde), color = Cor.rotulo, fontSize = t.camp)
                e.visao.lista.forEach { j -> CartaoJogo(j, false, e.fuso, t) { ir(Tela.Player(j.canal)) } }
            }
        }
    }
}

/**
 * Separa os [jogos] em ao vivo (sem horário, ou começado há menos de [DURACAO_JOGO]), mais tarde
 * hoje e amanhã, no [fuso]; os já terminados e os de outros dias ficam de fora.
 */
internal fun separar(jogos: List<JogoFut>, agora: Long, fuso: TimeZone): GradeFut {
    // This builds a day key as year*400 + day of year. Since the day of year never exceeds 366,
    // each calendar day in `fuso` gets its own key, and the last day of a year (Y*400+366) sorts
    // below the first day of the next ((Y+1)*400+1).
    fun diaDe(ms: Long) = Calendar.getInstance(fuso).apply { timeInMillis = ms }.let { it.get(Calendar.YEAR) * 400 + it.get(Calendar.DAY_OF_YEAR) }
    val hoje = diaDe(agora)
    // Tomorrow is the calendar day containing the moment exactly 24 hours after `agora`.
    val amanha = diaDe(agora + 24 * 60 * 60 * 1000L)
    // Games with no start time sort first, as if they had started at 0.
    val ordem = jogos.sortedBy { it.inicio ?: 0L }
    // A game is live if `agora - inicio` falls in [0, 2 h). With `agora` at 20:00, an 18:30 start
    // (90 min elapsed) is live, a 17:30 start (150 min) is dropped, and a 20:00 start counts as
    // live. Both other lists require `inicio > agora`, so they never overlap the live list.
    return GradeFut(
        aoVivo = ordem.filter { it.inicio == null || agora - it.inicio in 0 until DURACAO_JOGO },
        maisTarde = ordem.filter { it.inicio != null && it.inicio > agora && diaDe(it.inicio) == hoje },
        amanha = ordem.filter { it.inicio != null && it.inicio > agora && diaDe(it.inicio) == amanha },
    )
}

/** Um jogo: campeonato, os dois times, o horário (ou o selo de ao vivo) e o canal. */
@Composable
private fun CartaoJogo(j: JogoFut, aoVivo: Boolean, fuso: TimeZone, t: TamCartao, aoClicar: () -> Unit) {
    // The card corners use twice the badge radius.
    val forma = RoundedCornerShape(t.seloRaio * 2)
    Column(
        Modifier.fillMaxWidth().focoTv(forma).background(Cor.card, forma).clickable(onClick = aoClicar).padding(t.padH, t.padV),
        verticalArrangement = Arrangement.spacedBy(t.gap / 2),
    ) {
        if (j.campeonato.isNotBlank()) Text(j.campeonato, color = Cor.rotulo, fontSize = t.camp)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(t.gap)) {
            Text(j.casa, Modifier.width(t.larguraTime), color = Cor.texto, fontSize = t.time, textAlign = TextAlign.End)
            // The time is formatted as HH:mm in the screen's time zone. A null start gives an
            // empty string, but `separar` always puts such games in the live list, which shows the
            // badge instead.
            val hora = j.inicio?.let { SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = fuso }.format(Date(it)) }
            Text(
                if (aoVivo) stringResource(R.string.futebol_ao_vivo) else hora.orEmpty(),
                color = if (aoVivo) Cor.erro else Cor.texto, fontSize = t.selo, fontWeight = FontWeight.Bold,
            )
            Text(j.fora, Modifier.width(t.larguraTime), color = Cor.texto, fontSize = t.time)
        }
        Text(j.canal.name, color = Cor.textoSuave, fontSize = t.canal)
    }
}
