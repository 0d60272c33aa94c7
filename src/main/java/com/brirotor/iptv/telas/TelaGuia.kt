package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.Repo
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.AlarmeLembrete
import com.brirotor.iptv.dados.Lembrete
import com.brirotor.iptv.dados.Lembretes
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasGuia
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.TimeZone

/** Meias-horas que a grade mostra. */
private const val FATIAS = 4

/**
 * O guia de programação: os canais da categoria [catId] (a primeira ao vivo, sem ela), cada um
 * com os programas da janela de [FATIAS] meias-horas; o bloco tocado vira a [Escolha] mostrada
 * embaixo, com o botão de assistir o canal e, para um programa que ainda vai começar, o lembrete
 * do perfil [perfilId].
 */
@Composable
fun TelaGuia(familia: Familia, xtream: Profile, catId: String?, perfilId: String, ir: (Tela) -> Unit, voltar: () -> Unit) {
    BackHandler(onBack = voltar)
    val ctx = LocalContext.current
    val lembretes = remember(perfilId) { Lembretes(PrefsArmazem(ctx), perfilId) }
    var versaoLembretes by remember { mutableIntStateOf(0) }
    val tv = familia == Familia.TV
    val canais by produceState<List<Item>?>(null, xtream, catId) {
        value = withContext(Dispatchers.IO) { runCatching { canaisDoGuia(xtream, catId) }.getOrDefault(emptyList()) }
    }
    val fuso = TimeZone.getDefault()
    val agora = System.currentTimeMillis() / 1000
    val janela = remember(agora / GradeEpg.MEIA_HORA) { GradeEpg.janela(agora, FATIAS, fuso) }
    // Os programas de cada canal, carregados quando a linha aparece.
    val progs = remember(xtream) { mutableStateMapOf<String, List<Programa>>() }
    var sel by remember { mutableStateOf<Selecao?>(null) }
    val lista = canais
    val escolha = sel?.let { s -> Escolha(lista?.firstOrNull { it.id == s.canal }, progs[s.canal]?.firstOrNull { it.inicio == s.inicio }, progs[s.canal]) }
    Column(Modifier.fillMaxSize().fundoAzul().padding(if (tv) 24.dp else 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Pilula(stringResource(R.string.futebol_voltar), false, voltar)
            Text(stringResource(R.string.guia_guia_de_programacao), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(GradeEpg.diaPorExtenso(agora, fuso), color = Cor.textoSuave, fontSize = 13.sp)
        }
        Row {
            Box(Modifier.width(if (tv) 180.dp else 110.dp))
            janela.rotulos.forEach { Text(it, Modifier.weight(1f), color = Cor.rotulo, fontSize = 12.sp) }
        }
        when {
            lista == null -> Text(stringResource(R.string.guia_carregando_o_guia), color = Cor.textoSuave)
            lista.isEmpty() -> Text(stringResource(R.string.guia_nenhum_canal), color = Cor.textoSuave)
            else -> LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(lista, key = { it.id }) { canal ->
                    LinhaGuia(canal, progs[canal.id], janela.inicio, janela.fim, sel, tv) { sel = it }
                    LaunchedEffect(canal.id) {
                        if (canal.id !in progs) progs[canal.id] = withContext(Dispatchers.IO) {
                            runCatching { GradeEpg.programas(Repo.shortEpg(xtream, canal.id), fuso) }.getOrDefault(emptyList())
                        }
                    }
                }
            }
        }
        val c = escolha?.canal
        if (escolha != null && c != null) {
            val p = escolha.programa
            Column(Modifier.fillMaxWidth().background(Cor.card, RoundedCornerShape(10.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(c.name, color = Cor.rotulo, fontSize = 12.sp)
                Text(p?.titulo ?: stringResource(R.string.guia_sem_informacao_neste_horario), color = Cor.texto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (p != null) {
                    Text(GradeEpg.faixa(p, fuso) + " · " + GradeEpg.situacao(p, agora, fuso), color = Cor.textoSuave, fontSize = 12.sp)
                    if (p.descricao.isNotEmpty()) Text(p.descricao, color = Cor.textoSuave, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
                Pilula(stringResource(R.string.guia_assistir), true, { ir(Tela.Player(c, lista.orEmpty())) })
                // Programa que ainda vai começar: o lembrete liga e desliga o alarme do perfil.
                if (p != null && p.inicio > agora) {
                    val ligado = remember(versaoLembretes, c.id, p.inicio) { lembretes.tem(c.id, p.inicio) }
                    Pilula(stringResource(if (ligado) R.string.guia_lembrete_ligado else R.string.guia_lembrar), ligado, {
                        val l = Lembrete(c.id, c.name, p.titulo, p.inicio)
                        val r = lembretes.alternarComSaidas(l, agora)
                        if (r.ligado) AlarmeLembrete.agendar(ctx, l, perfilId) else AlarmeLembrete.cancelar(ctx, l, perfilId)
                        r.saiu.forEach { AlarmeLembrete.cancelar(ctx, it, perfilId) }
                        versaoLembretes++
                    })
                    if (ligado && !NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
                        Text(stringResource(R.string.guia_notificacoes_do_app_bloqueadas_o_lembret), color = Cor.erro, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/** Os canais da categoria [catId], ou da primeira categoria ao vivo; do [Cache] e, na falta, do servidor. */
private fun canaisDoGuia(xtream: Profile, catId: String?): List<Item> {
    val id = catId ?: Cache.cats.getOrPut(Kind.LIVE) { Repo.categories(xtream, Kind.LIVE) }.firstOrNull()?.id ?: return emptyList()
    return Cache.content.getOrPut(Cache.key(Kind.LIVE, id)) { Repo.byCategory(xtream, Kind.LIVE, id) }
}

/** A linha de um canal: o nome e os blocos da janela [ini]..[fim], cada um do seu peso. */
@Composable
private fun LinhaGuia(canal: Item, progs: List<Programa>?, ini: Long, fim: Long, sel: Selecao?, tv: Boolean, aoEscolher: (Selecao) -> Unit) {
    Row(Modifier.fillMaxWidth().height(if (tv) 56.dp else 48.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(canal.name, Modifier.width(if (tv) 180.dp else 110.dp).align(Alignment.CenterVertically), color = Cor.texto, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        GradeEpg.blocos(progs.orEmpty(), ini, fim).forEachIndexed { pos, b ->
            val inicio = b.programa?.inicio
            val ativo = sel != null && RegrasGuia.mesmoBloco(sel.canal, sel.inicio, sel.pos, canal.id, inicio, pos)
            val forma = RoundedCornerShape(6.dp)
            Box(
                Modifier.weight(b.peso).fillMaxSize().focoTv(ativo, forma).background(if (ativo) Cor.fundoAlto else Cor.card2, forma)
                    .clickable { aoEscolher(Selecao(canal.id, inicio, pos)) }.padding(6.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    b.programa?.titulo ?: stringResource(if (progs == null) R.string.ao_vivo_carregando else R.string.guia_sem_informacao),
                    color = if (b.programa != null) Cor.texto else Cor.textoFraco, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
