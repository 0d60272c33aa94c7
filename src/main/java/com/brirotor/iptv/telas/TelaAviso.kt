/*
 * Holds the app's full-screen notices and the update popup, all built on the private Aviso column.
 * The notices cover no connection with automatic retry, update status, and the saved-lists screen
 * with one card per list. Each screen handles Back itself and keeps its small UI state in
 * remember. Network and account work arrives as suspend lambdas launched in a remembered scope or
 * a LaunchedEffect, and each result is either shown as text or turned into a navigation callback.
 * On the no-connection and update screens, focus is placed once on entry through
 * FocarInfoSemConexao and FocarAtualizacao.
 */
package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.brirotor.iptv.R
import com.brirotor.iptv.atualizacao.EstadoAtualizacao
import com.brirotor.iptv.atualizacao.RegrasAtualizacao
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.ListaSalva
import com.brirotor.iptv.conta.Listas
import com.brirotor.iptv.conta.SeloLista
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.AvisosApp
import com.brirotor.iptv.telas.comum.Reconexao
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.CampoRotulado
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.fundoAzul
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Coluna de aviso: título, texto e os botões, no fundo azul. */
@Composable
private fun Aviso(titulo: String, texto: String?, conteudo: @Composable () -> Unit) {
    // fundoAzul is applied outside verticalScroll, so it acts on the full-size box rather than on
    // the scrolled content. The 32 dp padding comes after the scroll, so it scrolls along with the
    // content.
    Column(
        Modifier.fillMaxSize().fundoAzul().verticalScroll(rememberScrollState()).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(titulo, color = Cor.texto, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        // A null texto leaves out the body line. Its width is capped at 560 dp, so long text wraps
        // instead of spanning a wide screen.
        if (texto != null) Text(texto, color = Cor.textoSuave, fontSize = 15.sp, modifier = Modifier.widthIn(max = 560.dp))
        // The caller's content follows in the same column, with the same 14 dp spacing and the
        // same centring as the title and text.
        conteudo()
    }
}

/**
 * Sem conexão: o app tenta de novo sozinho pela [Reconexao], com a contagem, e o desfecho
 * ([AvisosApp.desfechoReconexao]) volta para onde a pessoa estava ou, com a conta vencida, leva ao
 * aviso de pagamento; "Tentar agora" confere a conta na hora. Mostra as informações técnicas para
 * o suporte.
 */
@Composable
fun TelaSemConexao(
    familia: Familia,
    tentarDeNovo: suspend () -> EstadoConta,
    voltar: () -> Unit,
    porQueVejoAvisoDePagamento: () -> Unit,
    dadosConta: List<Pair<String, String>>,
) {
    // Back runs voltar at any time, including while an automatic or a manual retry is in flight.
    BackHandler(onBack = voltar)
    val escopo = rememberCoroutineScope()
    // tentando is true only while a retry started by the button is running; the automatic loop
    // never reads or sets it.
    var tentando by remember { mutableStateOf(false) }
    // estado holds the last result from either retry path. It stays null until the first retry
    // returns, and null shows no error line.
    var estado by remember { mutableStateOf<EstadoConta?>(null) }
    val focoInfo = remember { FocusRequester() }
    LaunchedEffect(Unit, block = FocarInfoSemConexao(focoInfo))
    // Reconexao is remembered, so whatever it keeps across falhou calls survives recomposition.
    // The loop below reads esgotou and intervaloS from it and calls falhou on it.
    val reconexao = remember { Reconexao() }
    // segundos starts at intervaloS, so the very first frame already shows a full countdown.
    var segundos by remember { mutableIntStateOf(reconexao.intervaloS) }
    var sozinho by remember { mutableStateOf(false) }
    // parou turns true only after the loop stops because reconexao.esgotou is true. It switches
    // the title and text to their stopped versions.
    var parou by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        while (!reconexao.esgotou) {
            // Each round counts down one second at a time: with intervaloS at 5, segundos goes 5,
            // 4, 3, 2, 1 over five seconds before tentarDeNovo runs. intervaloS is read again each
            // round, so any change made by falhou applies to the next countdown.
            for (s in reconexao.intervaloS downTo 1) { segundos = s; delay(1_000) }
            sozinho = true
            // During the call sozinho is true, which shows the trying text and disables the
            // button.
            val e = tentarDeNovo()
            sozinho = false
            estado = e
            // VOLTOU and VENCIDA leave the effect after calling their callback, so no further
            // countdown runs. Only SEGUE_SEM_CONEXAO records the failure and goes round again.
            when (AvisosApp.desfechoReconexao(e)) {
                AvisosApp.Desfecho.VOLTOU -> return@LaunchedEffect voltar()
                AvisosApp.Desfecho.VENCIDA -> return@LaunchedEffect porQueVejoAvisoDePagamento()
                AvisosApp.Desfecho.SEGUE_SEM_CONEXAO -> reconexao.falhou()
            }
        }
        // This is reached only when esgotou is true; from here on, automatic retries have stopped
        // and only the button can try again.
        parou = true
    }
    Aviso(
        stringResource(if (parou) R.string.aviso_sem_conexao_com_o_servidor else R.string.aviso_sem_conexao),
        stringResource(if (parou) R.string.aviso_confira_a_internet_e_toque_em_tentar_ago else R.string.aviso_confira_a_internet_o_app_tenta_de_novo_s),
    ) {
        // Shows the trying text during an automatic attempt, and otherwise the countdown text for
        // the current segundos. A manual attempt does not change this line.
        Text(if (sozinho) stringResource(R.string.aviso_tentando) else reconexao.texto(segundos), color = Cor.textoSuave)
        // Only Recusada and SemConexao get an error line; other states, and no result yet, show
        // nothing here.
        when (estado) {
            EstadoConta.Recusada -> Text(stringResource(R.string.aviso_servidor_recusou), color = Cor.erro)
            EstadoConta.SemConexao -> Text(stringResource(R.string.aviso_servidor_nao_respondeu), color = Cor.erro)
            else -> Unit
        }
        // Unlike the loop, this acts on the EstadoConta directly rather than on
        // AvisosApp.desfechoReconexao. Ok goes back, Vencida goes to the payment notice, and
        // anything else stays on this screen and only updates estado.
        Botao(
            stringResource(if (tentando) R.string.aviso_tentando_agora else R.string.aviso_tentar_agora),
            {
                // The retry is launched in the screen's remembered scope, so it keeps running
                // across recompositions and is cancelled when the screen leaves composition.
                escopo.launch {
                    tentando = true
                    val e = tentarDeNovo()
                    tentando = false
                    estado = e
                    when (e) {
                        is EstadoConta.Ok -> voltar()
                        is EstadoConta.Vencida -> porQueVejoAvisoDePagamento()
                        else -> Unit
                    }
                }
            },
            habilitado = !tentando && !sozinho,
        )
        Botao(stringResource(R.string.aviso_voltar), voltar, estilo = EstiloBotao.Vidro)
        // focoInfo is attached here, so the entry effect puts focus on this box. Each pair in
        // dadosConta gets one line, written as key: value.
        Column(
            Modifier.focusRequester(focoInfo).background(Cor.card, RoundedCornerShape(12.dp)).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(stringResource(R.string.aviso_informacoes_tecnicas), color = Cor.rotulo, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            dadosConta.forEach { (k, v) -> Text("$k: $v", color = Cor.textoSuave, fontSize = 13.sp) }
        }
    }
}

/** Versão instalada, a mais nova (quando há) com o que mudou, e as ações de atualizar. */
@Composable
fun TelaAtualizacao(
    familia: Familia,
    situacao: EstadoAtualizacao,
    versaoAtual: String,
    procurar: suspend () -> Unit,
    atualizar: () -> Unit,
    instalarDepois: () -> Unit,
    voltar: () -> Unit,
) {
    BackHandler(onBack = voltar)
    // procurando starts true and turns false only after procurar returns.
    var procurando by remember { mutableStateOf(true) }
    // procurar runs once on entry and returns nothing. This screen sees its outcome only through a
    // new situacao passed in by the caller.
    LaunchedEffect(Unit) { procurar(); procurando = false }
    // nova is recomputed from situacao on every recomposition. Null means no newer version, which
    // picks the up-to-date title and puts the focus requester on the back button.
    val nova = RegrasAtualizacao.versao(situacao)
    val foco = remember { FocusRequester() }
    // The same requester goes either on the update button inside ConteudoNova or on the back
    // button, never both. Focus is requested only once, so a version found later does not move it.
    LaunchedEffect(Unit, block = FocarAtualizacao(foco))
    Aviso(stringResource(if (nova != null) R.string.aviso_nova_versao_disponivel else R.string.aviso_em_dia), null) {
        Text("${stringResource(R.string.aviso_versao_instalada)}: $versaoAtual", color = Cor.textoSuave)
        // The searching line appears only while procurando is true and no version is known yet;
        // once a version is known, ConteudoNova takes its place.
        if (nova == null && procurando) Text(stringResource(R.string.aviso_procurando), color = Cor.textoSuave)
        if (nova != null) ConteudoNova(nova.nome, nova.mudancas, situacao, atualizar, instalarDepois, foco)
        Botao(stringResource(R.string.aviso_voltar), voltar, if (nova == null) Modifier.focusRequester(foco) else Modifier, estilo = EstiloBotao.Vidro)
    }
}

/** O popup de versão nova, por cima da tela. */
@Composable
fun PopupAtualizacao(familia: Familia, situacao: EstadoAtualizacao, atualizar: () -> Unit, instalarDepois: () -> Unit) {
    // With no newer version the popup draws nothing, returning before any remember or effect runs.
    val nova = RegrasAtualizacao.versao(situacao) ?: return
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit, block = FocarAtualizacao(foco))
    // Dismissing the dialog, by Back or by tapping outside it, calls instalarDepois, the same as
    // the later button.
    Dialog(onDismissRequest = instalarDepois) {
        Column(
            Modifier.background(Cor.fundo, RoundedCornerShape(20.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.aviso_nova_versao_disponivel), color = Cor.texto, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            ConteudoNova(nova.nome, nova.mudancas, situacao, atualizar, instalarDepois, foco)
        }
    }
}

/**
 * Shared by the update screen and the popup. The caller's foco goes on the update button, which
 * sits after the install-later button in one row.
 */
@Composable
private fun ConteudoNova(
    nome: String, mudancas: List<String>, situacao: EstadoAtualizacao, atualizar: () -> Unit,
    instalarDepois: () -> Unit, foco: FocusRequester,
) {
    Text("${stringResource(R.string.aviso_versao_mais_nova)}: $nome", color = Cor.texto, fontWeight = FontWeight.Bold)
    // The changes heading appears only when the list is not empty, followed by one bullet line per
    // entry.
    if (mudancas.isNotEmpty()) {
        Text(stringResource(R.string.aviso_o_que_mudou), color = Cor.rotulo, fontSize = 12.sp)
        mudancas.forEach { Text("• $it", color = Cor.textoSuave, fontSize = 14.sp) }
    }
    // progresso is treated as a fraction, multiplied by 100 and truncated, so 0.457 shows 45%.
    if (situacao is EstadoAtualizacao.Baixando) Text("${(situacao.progresso * 100).toInt()}%", color = Cor.ciano)
    if (situacao is EstadoAtualizacao.Falhou) Text(situacao.motivo, color = Cor.erro)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Botao(stringResource(R.string.aviso_atualizar_mais_tarde), instalarDepois, estilo = EstiloBotao.Vidro)
        // The update button is disabled while Baixando or Instalando, so atualizar is not called
        // again during a download or an install. In Falhou and every other state it stays enabled.
        Botao(stringResource(R.string.aviso_nova_versao_disponivel), atualizar, Modifier.focusRequester(foco), habilitado = situacao !is EstadoAtualizacao.Baixando && situacao !is EstadoAtualizacao.Instalando)
    }
}

/**
 * As listas salvas neste aparelho: cada uma com "Usar esta lista" (confere antes de trocar; um
 * texto de volta é o erro) e "Remover lista"; mais "Adicionar lista" com provedor, usuário e senha.
 */
@Composable
fun TelaMinhasListas(
    familia: Familia,
    listas: List<ListaSalva>,
    conta: Conta,
    agoraMillis: Long,
    entrar: DadosEntrar,
    aoReconectar: suspend (ListaSalva) -> String?,
    aoRemover: (ListaSalva) -> Unit,
    aoEntrarCom: suspend (String, String, String) -> String?,
    aoVoltar: () -> Unit,
) {
    BackHandler(onBack = aoVoltar)
    val escopo = rememberCoroutineScope()
    // adicionando switches between the add button and the add form. ocupado and erro serve the
    // form and, together with adicionando, are passed as MutableState to AdicionarNovaLista.
    val adicionando = remember { mutableStateOf(false) }
    val ocupado = remember { mutableStateOf(false) }
    val erro = remember { mutableStateOf<String?>(null) }
    Aviso(stringResource(R.string.minhas_listas_minhas_listas), stringResource(R.string.minhas_listas_troque_de_lista_sem_perder_perfis_e_favo)) {
        // Each saved list gets a card. emUso compares it with the active conta through
        // Listas.mesma, and a card in use shows no buttons.
        listas.forEach { l ->
            val emUso = Listas.mesma(l.conta, conta)
            ItemLista(l, emUso, agoraMillis, { aoReconectar(l) }, { aoRemover(l) })
        }
        if (adicionando.value) {
            // These fields are remembered only while the form is shown. Cancelling and reopening
            // therefore starts again from empty fields, with pv reset to provedorFixo or to an
            // empty string.
            var pv by remember { mutableStateOf(entrar.provedorFixo.orEmpty()) }
            var u by remember { mutableStateOf("") }
            var s by remember { mutableStateOf("") }
            // With a fixed provider the provider field is hidden, so pv stays at provedorFixo for
            // the whole time the form is open.
            if (entrar.provedorFixo == null) CampoRotulado(stringResource(R.string.minhas_listas_provedor), pv, { pv = it }, Modifier.fillMaxWidth())
            CampoRotulado(stringResource(R.string.minhas_listas_usuario), u, { u = it }, Modifier.fillMaxWidth())
            CampoRotulado(stringResource(R.string.entrar_campo_senha), s, { s = it }, Modifier.fillMaxWidth(), senha = true)
            erro.value?.let { Text(it, color = Cor.erro) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel only hides the form; erro is cleared by the add button when the form is
                // opened again.
                Botao(stringResource(R.string.minhas_listas_cancelar), { adicionando.value = false }, estilo = EstiloBotao.Vidro)
                Botao(
                    stringResource(if (ocupado.value) R.string.minhas_listas_conferindo else R.string.minhas_listas_adicionar_lista_2),
                    { escopo.launch(block = AdicionarNovaLista(aoEntrarCom, pv, u, s, ocupado, erro, adicionando)) },
                    habilitado = !ocupado.value,
                )
            }
        } else {
            Botao(stringResource(R.string.minhas_listas_adicionar_lista), { erro.value = null; adicionando.value = true })
        }
        Rodape(entrar)
        Botao(stringResource(R.string.aviso_voltar), aoVoltar, estilo = EstiloBotao.Vidro)
    }
}

/** Uma lista salva: nome com o seu selo, usuário e vencimento; "Usar esta lista" confere numa caixa. */
@Composable
private fun ItemLista(l: ListaSalva, emUso: Boolean, agora: Long, usar: suspend () -> String?, remover: () -> Unit) {
    // Each card has its own scope and state, so checking one list does not disable another card's
    // buttons.
    val escopo = rememberCoroutineScope()
    val conferindo = remember { mutableStateOf(false) }
    val erro = remember { mutableStateOf<String?>(null) }
    var aberta by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(Cor.card, RoundedCornerShape(14.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(l.nome, color = Cor.texto, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The seal depends on emUso and agora. Only VENCIDA is drawn in the error colour; any
            // other seal uses Cor.ciano.
            val selo = Listas.selo(l, emUso, agora)
            Text(selo.texto, color = if (selo == SeloLista.VENCIDA) Cor.erro else Cor.ciano, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text("${l.conta.usuario} · ${l.conta.provedor}", color = Cor.textoSuave, fontSize = 13.sp)
        // venceEm is read as epoch milliseconds and formatted in the device's default locale and
        // date style. The line turns the error colour once venceEm is earlier than agora, and a
        // null venceEm shows no line.
        l.venceEm?.let { Text("${stringResource(R.string.minhas_listas_vence)} ${java.text.DateFormat.getDateInstance().format(java.util.Date(it))}", color = if (it < agora) Cor.erro else Cor.textoSuave, fontSize = 13.sp) }
        // The list in use shows only a label, so it can be neither switched to nor removed from
        // here.
        if (emUso) {
            Text(stringResource(R.string.minhas_listas_lista_em_uso), color = Cor.ciano, fontSize = 13.sp)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Botao(stringResource(R.string.minhas_listas_usar_esta_lista), { aberta = true })
                // Removing acts at once, with no confirmation dialog, unlike using a list.
                Botao(stringResource(R.string.minhas_listas_remover_lista), remover, estilo = EstiloBotao.Contorno)
            }
        }
    }
    if (aberta) {
        // fechar also clears erro, so reopening the dialog does not show an old error. The same
        // lambda is passed to UsarListaSalva.
        val fechar = { aberta = false; erro.value = null }
        Dialog(onDismissRequest = fechar) {
            Column(Modifier.background(Cor.fundo, RoundedCornerShape(20.dp)).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(l.nome, color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                erro.value?.let { Text(it, color = Cor.erro) }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Botao(stringResource(R.string.minhas_listas_cancelar), fechar, estilo = EstiloBotao.Vidro)
                    // The button is disabled while conferindo is true, so usar is not launched
                    // twice from one card; Cancel stays enabled during the check.
                    Botao(
                        stringResource(if (conferindo.value) R.string.minhas_listas_conferindo else R.string.minhas_listas_usar_esta),
                        { escopo.launch(block = UsarListaSalva(usar, fechar, conferindo, erro)) },
                        habilitado = !conferindo.value,
                    )
                }
            }
        }
    }
}
