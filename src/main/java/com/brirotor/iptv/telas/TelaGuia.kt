package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.AlarmeLembrete
import com.brirotor.iptv.dados.Lembrete
import com.brirotor.iptv.dados.Lembretes
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.IndiceAoVivo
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
 * com os programas da janela de [FATIAS] meias-horas, que anda uma janela por vez (no celular
 * pelos botões das horas, na TV quando o foco passa da borda da grade); o bloco tocado vira a
 * [Escolha] mostrada embaixo, com o botão de assistir o canal e, para um programa que ainda vai
 * começar, o lembrete do perfil [perfilId].
 */
@Composable
fun TelaGuia(familia: Familia, xtream: Profile, catId: String?, perfilId: String, ir: (Tela) -> Unit, voltar: () -> Unit) {
    BackHandler(onBack = voltar)
    val ctx = LocalContext.current
    val lembretes = remember(perfilId) { Lembretes(PrefsArmazem(ctx), perfilId) }
    var versaoLembretes by remember { mutableIntStateOf(0) }
    // Os canais sem ids repetidos, com o número de cada um na lista.
    val indice by produceState<IndiceAoVivo?>(null, xtream, catId) {
        value = withContext(Dispatchers.IO) { IndiceAoVivo(runCatching { canaisDoGuia(xtream, catId) }.getOrDefault(emptyList()), { false }) }
    }
    val fuso = TimeZone.getDefault()
    val agora = System.currentTimeMillis() / 1000
    // Meias-horas entre a janela mostrada e a do agora.
    var deslocamento by remember { mutableIntStateOf(0) }
    val janela = remember(agora / GradeEpg.MEIA_HORA, deslocamento) { GradeEpg.janela(agora, FATIAS, fuso, deslocamento) }
    var sel by remember { mutableStateOf<Selecao?>(null) }
    var focoApos by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    val dados = DadosGuia(
        conta = Conta(xtream.name, xtream.user, xtream.pass, xtream.host), canais = indice?.todos.orEmpty(), numeros = indice?.numeros.orEmpty(),
        carregando = indice == null, vazio = stringResource(R.string.guia_nenhum_canal), chip = stringResource(R.string.guia_no_ar),
        janela = janela, agora = agora, secundario = sel != null, focoApos = focoApos,
        semNotificacao = !NotificationManagerCompat.from(ctx).areNotificationsEnabled(), lembretes = lembretes, versaoLembretes = versaoLembretes,
    )
    val mudarJanela: (Int) -> Unit = { deslocamento += it * FATIAS }
    val acoes = AcoesGuia(
        aoFocar = { sel = it },
        aoOk = { sel = it },
        aoAssistir = { ir(Tela.Player(it, dados.canais)) },
        aoLembrar = { c, p ->
            // Programa que ainda vai começar: o lembrete liga e desliga o alarme do perfil.
            val l = Lembrete(c.id, c.name, p.titulo, p.inicio)
            val r = lembretes.alternarComSaidas(l, agora)
            if (r.ligado) AlarmeLembrete.agendar(ctx, l, perfilId) else AlarmeLembrete.cancelar(ctx, l, perfilId)
            r.saiu.forEach { AlarmeLembrete.cancelar(ctx, it, perfilId) }
            versaoLembretes++
        },
        aoBorda = { canal, frente -> mudarJanela(if (frente) 1 else -1); focoApos = canal to frente; true },
        aoMudarJanela = mudarJanela,
        focoAposFeito = { focoApos = null },
        voltar = voltar,
    )
    GradeGuia(dados, acoes, familia == Familia.TV, sel)
}

/**
 * A grade do guia com os [dados] e as [acoes]; [sel] é o bloco escolhido ou em foco, cuja
 * [Escolha] aparece embaixo (o painel secundário) enquanto [DadosGuia.secundario].
 */
@Composable
private fun GradeGuia(dados: DadosGuia, acoes: AcoesGuia, tv: Boolean, sel: Selecao?) {
    val fuso = TimeZone.getDefault()
    val janela = dados.janela
    val agora = dados.agora
    // Os programas de cada canal, do EPG completo (serve a qualquer janela), carregados quando a linha aparece.
    val progs = remember(dados.conta) { mutableStateMapOf<String, List<Programa>>() }
    val lista = dados.canais
    val escolha = sel?.let { s -> Escolha(lista.firstOrNull { it.id == s.canal }, progs[s.canal]?.firstOrNull { it.inicio == s.inicio }, progs[s.canal]) }
    Column(Modifier.fillMaxSize().fundoAzul().padding(if (tv) 24.dp else 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Pilula(stringResource(R.string.futebol_voltar), false, acoes.voltar)
            Text(stringResource(R.string.guia_guia_de_programacao), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(GradeEpg.diaPorExtenso(if (agora in janela.inicio until janela.fim) agora else janela.inicio, fuso), color = Cor.textoSuave, fontSize = 13.sp)
        }
        // No celular, a janela anterior e a seguinte, cada uma pela hora em que começa.
        if (!tv) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Pilula("‹ " + GradeEpg.hora(janela.inicio - FATIAS * GradeEpg.MEIA_HORA, fuso), false, { acoes.aoMudarJanela(-1) })
            Pilula(GradeEpg.hora(janela.fim, fuso) + " ›", false, { acoes.aoMudarJanela(1) })
        }
        Row {
            Box(Modifier.width(if (tv) 180.dp else 110.dp))
            janela.rotulos.forEach { Text(it, Modifier.weight(1f), color = Cor.rotulo, fontSize = 12.sp) }
        }
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                dados.carregando -> Text(stringResource(R.string.guia_carregando_o_guia), color = Cor.textoSuave)
                lista.isEmpty() -> Text(dados.vazio, color = Cor.textoSuave)
                else -> LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(lista, key = { it.id }) { canal ->
                        LinhaGuia(canal, progs[canal.id], dados, acoes, sel, tv)
                        LaunchedEffect(canal.id) {
                            if (canal.id !in progs) progs[canal.id] = withContext(Dispatchers.IO) {
                                runCatching { GradeEpg.programas(Repo.fullEpg(dados.conta.paraProfile(), canal.id), fuso) }.getOrDefault(emptyList())
                            }
                        }
                    }
                }
            }
            val c = escolha?.canal
            if (dados.secundario && escolha != null && c != null) {
                val p = escolha.programa
                // O painel deixa lugar à grade e rola por dentro o que não couber: no celular duas linhas, para tocar
                // em outro canal; na TV uma, de onde o foco leva às outras.
                val grade = if (tv) 56.dp else 48.dp * 2 + 4.dp
                val alturaMax = (this@BoxWithConstraints.maxHeight - grade - 8.dp).coerceAtLeast(0.dp)
                Column(Modifier.heightIn(max = alturaMax).fillMaxWidth().background(Cor.card, RoundedCornerShape(10.dp)).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(c.name, color = Cor.rotulo, fontSize = 12.sp)
                    Text(p?.titulo ?: stringResource(R.string.guia_sem_informacao_neste_horario), color = Cor.texto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    if (p != null) {
                        Text(GradeEpg.faixa(p, fuso) + " · " + GradeEpg.situacao(p, agora, fuso), color = Cor.textoSuave, fontSize = 12.sp)
                        if (p.descricao.isNotEmpty()) Text(p.descricao, color = Cor.textoSuave, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                    }
                    Pilula(stringResource(R.string.guia_assistir), true, { acoes.aoAssistir(c) })
                    if (p != null && p.inicio > agora) {
                        val ligado = remember(dados.versaoLembretes, c.id, p.inicio) { dados.lembretes.tem(c.id, p.inicio) }
                        Pilula(stringResource(if (ligado) R.string.guia_lembrete_ligado else R.string.guia_lembrar), ligado, { acoes.aoLembrar(c, p) })
                        if (ligado && dados.semNotificacao) {
                            Text(stringResource(R.string.guia_notificacoes_do_app_bloqueadas_o_lembret), color = Cor.erro, fontSize = 12.sp)
                        }
                    }
                }
            }
        } }
    }
}

/** Os canais da categoria [catId], ou da primeira categoria ao vivo; do [Cache] e, na falta, do servidor. */
private fun canaisDoGuia(xtream: Profile, catId: String?): List<Item> {
    val id = catId ?: Cache.cats.getOrPut(Kind.LIVE) { Repo.categories(xtream, Kind.LIVE) }.firstOrNull()?.id ?: return emptyList()
    return Cache.content.getOrPut(Cache.key(Kind.LIVE, id)) { Repo.byCategory(xtream, Kind.LIVE, id) }
}

/**
 * A linha de um canal: o número, o nome e os blocos da janela, cada um do seu peso; o programa no
 * ar leva o chip. Na TV, passar da borda da grade muda a janela e o foco volta a esta linha, no
 * primeiro bloco indo para a frente, no último voltando.
 */
@Composable
private fun LinhaGuia(canal: Item, progs: List<Programa>?, dados: DadosGuia, acoes: AcoesGuia, sel: Selecao?, tv: Boolean) {
    val blocos = GradeEpg.blocos(progs.orEmpty(), dados.janela.inicio, dados.janela.fim)
    val alvo = remember { FocusRequester() }
    val foco = dados.focoApos?.takeIf { it.first == canal.id && progs != null }
    val posAlvo = if (foco?.second == false) blocos.lastIndex else 0
    LaunchedEffect(foco, dados.janela) {
        if (foco != null) { alvo.requestFocus(); acoes.focoAposFeito() }
    }
    Row(Modifier.fillMaxWidth().height(if (tv) 56.dp else 48.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(Modifier.width(if (tv) 180.dp else 110.dp).align(Alignment.CenterVertically), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            dados.numeros[canal.id]?.let { Text(it.toString(), color = Cor.rotulo, fontSize = 12.sp) }
            Text(canal.name, color = Cor.texto, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        blocos.forEachIndexed { pos, b ->
            val inicio = b.programa?.inicio
            val s = Selecao(canal.id, inicio, pos)
            val ativo = sel != null && RegrasGuia.mesmoBloco(sel.canal, sel.inicio, sel.pos, canal.id, inicio, pos)
            val forma = RoundedCornerShape(6.dp)
            Box(
                Modifier.weight(b.peso).fillMaxSize().then(if (pos == posAlvo) Modifier.focusRequester(alvo) else Modifier)
                    .onFocusChanged { if (it.isFocused) acoes.aoFocar(s) }
                    .onPreviewKeyEvent { e ->
                        e.type == KeyEventType.KeyDown && when {
                            e.key == Key.DirectionRight && pos == blocos.lastIndex -> acoes.aoBorda(canal.id, true)
                            e.key == Key.DirectionLeft && pos == 0 -> acoes.aoBorda(canal.id, false)
                            else -> false
                        }
                    }
                    .focoTv(ativo, forma).background(if (ativo) Cor.fundoAlto else Cor.card2, forma)
                    .clickable { acoes.aoOk(s) }.padding(6.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Column {
                    val p = b.programa
                    val noAr = p != null && dados.agora in p.inicio until p.fim
                    if (noAr) Text(dados.chip, color = Cor.ciano, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text(
                        p?.titulo ?: stringResource(if (progs == null) R.string.ao_vivo_carregando else R.string.guia_sem_informacao),
                        color = if (p != null) Cor.texto else Cor.textoFraco, fontSize = 12.sp, maxLines = if (noAr) 1 else 2, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
