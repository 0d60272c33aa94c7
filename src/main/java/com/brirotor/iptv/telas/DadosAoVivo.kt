package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.Lembrete
import com.brirotor.iptv.dados.Lembretes
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.aovivo.ASeguirLinhaDoTempo
import com.brirotor.iptv.telas.aovivo.BarraProgresso
import com.brirotor.iptv.telas.aovivo.BotaoPilula
import com.brirotor.iptv.telas.aovivo.CorAoVivo
import com.brirotor.iptv.telas.aovivo.DataEHora
import com.brirotor.iptv.telas.aovivo.Estrela
import com.brirotor.iptv.telas.aovivo.FaixaLembrete
import com.brirotor.iptv.telas.aovivo.LogoCanal
import com.brirotor.iptv.telas.aovivo.PreviaCanal
import com.brirotor.iptv.telas.aovivo.focarQuandoPuder
import com.brirotor.iptv.telas.aovivo.linhaDireita
import com.brirotor.iptv.telas.aovivo.linhaEsquerda
import com.brirotor.iptv.telas.aovivo.prendeFoco
import com.brirotor.iptv.telas.aovivo.rememberAgora
import com.brirotor.iptv.telas.aovivo.rememberEstadoCanais
import com.brirotor.iptv.telas.aovivo.rememberProgramas
import com.brirotor.iptv.telas.comum.AcaoCanal
import com.brirotor.iptv.telas.comum.CatAoVivo
import com.brirotor.iptv.telas.comum.EstadoAoVivo
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasAoVivoTv
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.tema.CampoRotulado
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import java.util.TimeZone

/** Dados e callbacks da tela Ao Vivo. */
private class DadosAoVivo(
    val conta: Conta,
    val tv: Boolean,
    val familia: Familia,
    val cats: List<CatAoVivo>,
    val catSel: String?,
    val catAtual: CatAoVivo?,
    val canais: List<Item>,
    val carregando: Boolean,
    val erro: String?,
    val numeros: Map<String, Int>,
    val atual: Item?,
    val progs: List<Programa>?,
    val agora: Long,
    val busca: String,
    val bloqueado: Boolean,
    val compacto: Boolean,
    val secundario: Boolean,
    val focoCat: FocusRequester,
    val ehFav: (Item) -> Boolean,
    val aoBusca: (String) -> Unit,
    val aoCat: (CatAoVivo) -> Unit,
    val aoCanal: (Item) -> Unit,
    val aoAbrir: (Item) -> Unit,
    val aoFav: (Item) -> Unit,
    val aoTelaCheia: () -> Unit,
    val aoGuia: () -> Unit,
    val aoTrocarCat: () -> Unit,
    val aoTentarDeNovo: () -> Unit,
    val voltar: () -> Unit,
    val rodapeCel: @Composable (() -> Unit),
    // Move o foco da lista de canais para a lista de categorias.
    val aoFocarCat: () -> Unit = {},
    // Incrementar empurra o foco para o primeiro canal.
    val pedidoFocoCanais: Int = 0,
    // Ao trocar de categoria, foca automaticamente no primeiro canal.
    val focoNaPrimeira: Boolean = false,
)

/**
 * A tela Ao Vivo das contas Xtream: as categorias com as contagens, os canais da escolhida com o
 * número e o programa de agora, e a prévia do canal tocado com o agora/a seguir do guia. Tocar o
 * mesmo canal de novo, ou o botão da prévia, abre o player ao vivo com os canais da categoria;
 * uma categoria adulta trancada pede a senha antes de abrir.
 */
@Composable
fun TelaAoVivo(
    familia: Familia,
    conta: Conta,
    perfilId: String,
    catId: String?,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
    abas: @Composable (Modifier) -> Unit = {},
) {
    val ctx = LocalContext.current
    val tv = familia == Familia.TV
    val e = rememberEstadoCanais(conta, perfilId, catId, tv)
    val agora by rememberAgora()
    var atual by remember { mutableStateOf<Item?>(null) }
    var secundario by remember { mutableStateOf(false) }
    var pinPara by remember { mutableStateOf<CatAoVivo?>(null) }
    var pedidoFocoCanais by remember { mutableIntStateOf(0) }
    val focoCat = remember { FocusRequester() }
    val volta = remember { VoltaDoFoco() }
    val lembretes = remember(perfilId) { Lembretes(PrefsArmazem(ctx), perfilId) }
    var lembreteFechado by remember { mutableStateOf<Lembrete?>(null) }
    val canais = e.canais
    // O player ao vivo zapeia pelos canais da categoria aberta; um canal de fora dela (o do
    // lembrete, a prévia de outra categoria) abre sozinho.
    val abrir = { c: Item -> e.registrarRecente(c); ir(Tela.Player(c, if (canais.any { it.id == c.id }) canais else listOf(c))) }
    val escolher = { c: CatAoVivo -> e.escolherCat(c.id); secundario = false; volta.alvoVolta = null }
    val d = DadosAoVivo(
        conta, tv, familia, e.listaCats, e.catSel, e.catAtual, canais, e.carregando, e.erro, e.numeros, atual,
        rememberProgramas(conta, atual?.id, completo = false), agora, e.busca, e.bloqueado,
        compacto = familia == Familia.CEL_EM_PE, secundario = secundario, focoCat = focoCat,
        ehFav = FavStore::isFav,
        aoBusca = { e.busca = it },
        aoCat = { c -> if (c.adulta && e.bloqueado) pinPara = c else escolher(c) },
        aoCanal = { c -> if (EstadoAoVivo.aoEscolher(atual, c) == AcaoCanal.TelaCheia) abrir(c) else atual = c },
        aoAbrir = abrir,
        aoFav = { FavStore.toggle(ctx, it) },
        aoTelaCheia = { atual?.let(abrir) },
        aoGuia = { ir(Tela.Guia(e.catSel?.takeUnless(EstadoAoVivo::especial))) },
        aoTrocarCat = { secundario = !secundario },
        aoTentarDeNovo = e::tentarDeNovo,
        voltar = voltar,
        rodapeCel = { abas(Modifier) },
        aoFocarCat = { volta.alvoVolta = volta.canalFocado; runCatching { focoCat.requestFocus() } },
        pedidoFocoCanais = pedidoFocoCanais,
        focoNaPrimeira = tv,
    )
    // As peças do Ao vivo escrevem na cor do conteúdo (nomes, horas da linha do tempo).
    CompositionLocalProvider(LocalContentColor provides Cor.texto) { Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        if (e.primeiraCarga) CarregandoEkko(stringResource(R.string.ao_vivo_carregando_os_canais), d.familia, Modifier.fillMaxSize())
        else ConteudoAoVivo(d, volta)
        // O lembrete do perfil que está para começar, com o canal dele a um toque.
        val l = lembretes.proximo(agora)?.takeIf { it != lembreteFechado }
        if (l != null) {
            val canal = e.indice?.porId?.get(l.canalId)
            FaixaLembrete(
                l, agora, tv, canal != null, { canal?.let(d.aoAbrir) },
                { lembreteFechado = l; if (tv) pedidoFocoCanais++ },
                Modifier.align(Alignment.TopCenter).padding(12.dp),
            )
        }
        pinPara?.let { c ->
            PainelSenha(
                e.pinAdulto,
                aoLiberar = { AdultGate.unlocked = true; pinPara = null; escolher(c) },
                aoCancelar = { pinPara = null; if (tv) runCatching { focoCat.requestFocus() } },
            )
        }
    } }
}

@Composable
private fun ConteudoAoVivo(d: DadosAoVivo, volta: VoltaDoFoco) {
    val focoCanais = remember { FocusRequester() }
    LaunchedEffect(d.pedidoFocoCanais) { if (d.pedidoFocoCanais > 0) focoCanais.focarQuandoPuder() }
    LaunchedEffect(d.catSel, d.carregando) {
        if (d.focoNaPrimeira && !d.carregando && d.canais.isNotEmpty()) focoCanais.focarQuandoPuder()
    }
    // No celular em pé, voltar com as categorias abertas as fecha.
    BackHandler(enabled = d.compacto && d.secundario, onBack = d.aoTrocarCat)
    Column(Modifier.fillMaxSize().fundoAzul()) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            PilulaVidro(stringResource(if (d.tv) R.string.ao_vivo_inicio else R.string.pecas_ao_vivo_voltar), d.voltar)
            Text(stringResource(R.string.pecas_ao_vivo_ao_vivo), Modifier.weight(1f), color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            if (!d.compacto) DataEHora(d.agora, 13.sp, 15.sp)
            PilulaVidro(stringResource(R.string.ao_vivo_guia_do_dia), d.aoGuia)
        }
        if (d.compacto) {
            if (d.secundario) {
                Categorias(d, Modifier.weight(1f))
            } else {
                if (d.atual != null) {
                    Previa(d, Modifier.padding(horizontal = 12.dp))
                    InfoCanal(d, Modifier.padding(12.dp))
                }
                Canais(d, volta, focoCanais, Modifier.weight(1f))
            }
        } else {
            Row(Modifier.weight(1f)) {
                Categorias(d, Modifier.weight(0.26f).fillMaxHeight().linhaDireita())
                Canais(d, volta, focoCanais, Modifier.weight(0.37f).fillMaxHeight())
                Column(Modifier.weight(0.37f).fillMaxHeight().linhaEsquerda().padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Previa(d)
                    InfoCanal(d, Modifier.weight(1f))
                }
            }
        }
        if (!d.tv) d.rodapeCel()
    }
}

@Composable
private fun PilulaVidro(texto: String, aoClicar: () -> Unit) =
    BotaoPilula(texto, aoClicar, CorAoVivo.vidro10, Cor.texto, CorAoVivo.bordaEscura, tamanho = 13.sp, h = 14.dp, v = 7.dp)

/** A lista de categorias, cada uma com quantos canais tem. */
@Composable
private fun Categorias(d: DadosAoVivo, modifier: Modifier) {
    Column(modifier) {
        Text(stringResource(R.string.ao_vivo_categorias), Modifier.padding(12.dp, 4.dp), color = Cor.rotulo, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        LazyColumn(contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(d.cats, key = { it.id }) { c ->
                val sel = c.id == d.catSel
                val forma = RoundedCornerShape(10.dp)
                Row(
                    Modifier.fillMaxWidth()
                        .then(if (sel) Modifier.focusRequester(d.focoCat) else Modifier)
                        .focoTv(forma)
                        .clip(forma)
                        .background(if (sel) CorAoVivo.vidro12 else Color.Transparent)
                        .clickable { d.aoCat(c) }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        (if (c.adulta && d.bloqueado) "🔒 " else "") + c.nome, Modifier.weight(1f),
                        color = if (sel) Cor.texto else CorAoVivo.catFraca, fontSize = 14.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    c.qtd?.let { Text(EstadoAoVivo.qtdCanais(it), color = Cor.textoSuave, fontSize = 12.sp, maxLines = 1) }
                }
            }
        }
    }
}

/** Os canais da categoria aberta (ou a busca), cada um com o número e o programa de agora. */
@Composable
private fun Canais(d: DadosAoVivo, volta: VoltaDoFoco, focoCanais: FocusRequester, modifier: Modifier) {
    Column(modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(d.catAtual?.nomeLimpo.orEmpty(), color = Cor.texto, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (!d.carregando) Text(EstadoAoVivo.qtdCanais(d.canais.size), color = Cor.textoSuave, fontSize = 12.sp)
            }
            if (d.compacto) PilulaVidro(stringResource(R.string.ao_vivo_trocar_categoria), d.aoTrocarCat)
        }
        if (d.catSel == EstadoAoVivo.BUSCAR) {
            CampoRotulado(
                stringResource(R.string.ao_vivo_buscar_canal), d.busca, d.aoBusca, Modifier.fillMaxWidth(),
                dica = stringResource(R.string.ao_vivo_nome_do_canal), acao = ImeAction.Search,
            )
        }
        val erro = d.erro
        when {
            erro != null && d.canais.isEmpty() -> {
                Text(erro, color = Cor.erro, fontSize = 14.sp)
                PilulaVidro(stringResource(R.string.ao_vivo_tentar_de_novo), d.aoTentarDeNovo)
            }
            d.carregando -> Text(stringResource(R.string.ao_vivo_carregando_os_canais), color = Cor.textoSuave, fontSize = 14.sp)
            d.canais.isEmpty() -> Text(EstadoAoVivo.textoVazio(d.catSel.orEmpty(), d.busca), color = Cor.textoSuave, fontSize = 14.sp)
            else -> {
                // O foco volta ao canal de onde saiu para as categorias; senão, vai ao primeiro.
                val alvo = volta.alvoVolta?.takeIf { id -> d.canais.any { it.id == id } } ?: d.canais.first().id
                LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(d.canais, key = { it.id }) { c ->
                        LinhaCanal(d, c, if (c.id == alvo) Modifier.focusRequester(focoCanais) else Modifier, volta)
                    }
                }
            }
        }
    }
}

@Composable
private fun LinhaCanal(d: DadosAoVivo, canal: Item, foco: Modifier, volta: VoltaDoFoco) {
    val progs = rememberProgramas(d.conta, canal.id, completo = false)
    val agora = progs?.let { GradeEpg.noAr(it, d.agora) }
    val forma = RoundedCornerShape(10.dp)
    Row(
        Modifier.fillMaxWidth()
            .then(foco)
            .then(if (d.tv) Modifier.onFocusChanged { if (it.isFocused) volta.canalFocado = canal.id }.onPreviewKeyEvent { ev ->
                val n = ev.nativeKeyEvent
                when {
                    ev.type != KeyEventType.KeyDown -> false
                    ev.key == Key.DirectionLeft -> { d.aoFocarCat(); true }
                    RegrasAoVivoTv.abreMenuDoCartao(n.keyCode, n.repeatCount) -> { if (n.repeatCount <= 1) d.aoFav(canal); true }
                    else -> false
                }
            } else Modifier)
            .focoTv(forma)
            .clip(forma)
            .background(if (canal.id == d.atual?.id) CorAoVivo.vidro12 else CorAoVivo.vidro06)
            .clickable { d.aoCanal(canal) }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(d.numeros[canal.id]?.toString().orEmpty(), Modifier.width(28.dp), color = Cor.textoSuave, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        LogoCanal(canal, 48.dp, 32.dp, 6.dp, 11.sp)
        Column(Modifier.weight(1f)) {
            Text(canal.name, color = Cor.texto, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val texto = agora?.titulo ?: when {
                progs == null -> ""
                progs.isEmpty() -> stringResource(R.string.ao_vivo_sem_guia)
                else -> stringResource(R.string.ao_vivo_sem_programa_agora)
            }
            Text(texto, color = CorAoVivo.textoProg, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (d.ehFav(canal)) Estrela(true, 16.dp)
    }
}

/** A prévia do canal escolhido, em 16:9 até o teto da escala de texto. */
@Composable
private fun Previa(d: DadosAoVivo, modifier: Modifier = Modifier) {
    val teto = RegrasAoVivoTv.tetoPreviaDp(LocalEscala.current.pct)
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val altura = RegrasAoVivoTv.alturaPrevia(maxWidth.value.toInt(), teto)
        PreviaCanal(d.atual, Modifier.fillMaxWidth().height(altura.dp), 12.dp, 11.sp, rodapeTv = d.tv, aoTelaCheia = d.aoTelaCheia)
    }
}

/** O canal da prévia: o programa de agora com o progresso, o que vem a seguir e o favorito. */
@Composable
private fun InfoCanal(d: DadosAoVivo, modifier: Modifier) {
    val canal = d.atual ?: return
    val progs = d.progs
    val fuso = remember { TimeZone.getDefault() }
    val p = progs?.let { GradeEpg.noAr(it, d.agora) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(canal.name, Modifier.weight(1f), color = Cor.texto, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val fav = d.ehFav(canal)
            BotaoPilula(
                stringResource(if (fav) R.string.pecas_ao_vivo_nos_favoritos else if (d.tv) R.string.pecas_ao_vivo_favoritar_canal_2 else R.string.pecas_ao_vivo_favoritar_canal),
                { d.aoFav(canal) }, if (fav) CorAoVivo.ouro else CorAoVivo.vidro10, if (fav) CorAoVivo.ouroTinta else Cor.texto, CorAoVivo.bordaLembrar,
                tamanho = 12.sp, h = 12.dp, v = 6.dp,
            )
        }
        if (p != null) {
            Text(stringResource(if (d.tv) R.string.ao_vivo_agora_2 else R.string.ao_vivo_agora).uppercase(), color = Cor.rotulo, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(p.titulo, color = Cor.texto, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(GradeEpg.faixa(p, fuso), color = Cor.textoSuave, fontSize = 12.sp)
            BarraProgresso(GradeEpg.progresso(p, d.agora), Cor.ciano, 4.dp, Modifier.fillMaxWidth())
        } else if (progs != null) {
            Text(
                stringResource(if (progs.isEmpty()) R.string.ao_vivo_sem_guia_de_programacao_para_este_canal else R.string.ao_vivo_sem_programa_no_ar_agora),
                color = Cor.textoSuave, fontSize = 13.sp,
            )
        }
        val proximos = progs?.let { GradeEpg.aSeguir(it, d.agora, RegrasAoVivoTv.MAX_A_SEGUIR) }.orEmpty()
        if (proximos.isNotEmpty()) {
            ASeguirLinhaDoTempo(proximos, d.agora, Modifier.fillMaxWidth().then(if (d.compacto) Modifier.height(88.dp) else Modifier.weight(1f)))
        }
    }
}

/** A senha do conteúdo adulto, pedida por uma categoria adulta trancada. */
@Composable
private fun PainelSenha(pin: String, aoLiberar: () -> Unit, aoCancelar: () -> Unit) {
    var digitado by remember { mutableStateOf("") }
    var errado by remember { mutableStateOf(false) }
    val confirmar = { if (digitado == pin) aoLiberar() else errado = true }
    BackHandler(onBack = aoCancelar)
    Box(Modifier.fillMaxSize().background(CorAoVivo.escurecer).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
        Column(
            Modifier.widthIn(max = 420.dp).padding(24.dp).clip(RoundedCornerShape(16.dp)).background(Cor.fundo).padding(20.dp).prendeFoco(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.ao_vivo_conteudo_adulto), color = Cor.texto, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Text(stringResource(R.string.ao_vivo_digite_a_senha_para_liberar_esta_categor), color = Cor.textoSuave, fontSize = 13.sp)
            CampoRotulado(
                stringResource(if (errado) R.string.ao_vivo_senha_incorreta else R.string.ao_vivo_senha), digitado,
                { digitado = it; errado = false }, Modifier.fillMaxWidth(), senha = true, acao = ImeAction.Done, aoConfirmar = confirmar,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BotaoPilula(stringResource(R.string.ao_vivo_liberar), confirmar, Cor.texto, Cor.fundo, Cor.texto)
                BotaoPilula(stringResource(R.string.ao_vivo_cancelar), aoCancelar, CorAoVivo.vidro10, Cor.texto, CorAoVivo.bordaEscura)
            }
        }
    }
}
