/*
 * Shows the reseller's panel notices over the app's screens. AvisosNoApp returns early when the
 * screen policy forbids notices or the sync has no account. Otherwise it gets an EstadoAvisos from
 * SessaoAvisos, keyed by account code, and passes it to AvisosDaTela. AvisosDaTela runs a loop
 * that fetches when the wait runs out, resends stored events, picks the notice to show and then
 * waits for it to be closed or to expire. CaixaAviso draws the notice and turns taps or D-pad keys
 * into steps through AcaoDoAviso and TeclasAviso. Events are launched in escopoAvisos so they
 * outlive the composition.
 */
package com.brirotor.iptv.nav

import android.os.SystemClock
import android.view.KeyEvent as TeclaAndroid
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Store
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.CatalogoAvisos
import com.brirotor.iptv.dados.ImagemAviso
import com.brirotor.iptv.distribuicao.AvisosNaLoja
import com.brirotor.iptv.painel.AgendaAvisos
import com.brirotor.iptv.painel.AvisoPainel
import com.brirotor.iptv.painel.AvisosHttp
import com.brirotor.iptv.painel.ControleAvisos
import com.brirotor.iptv.painel.EstadoAvisos
import com.brirotor.iptv.painel.EventoAviso
import com.brirotor.iptv.painel.FilaEventos
import com.brirotor.iptv.painel.FormatoAviso
import com.brirotor.iptv.painel.MemoriaAvisos
import com.brirotor.iptv.painel.SessaoAvisos
import com.brirotor.iptv.renovacao.abrirEndereco
import com.brirotor.iptv.telas.comum.AcaoDoAviso
import com.brirotor.iptv.telas.comum.PassoAviso
import com.brirotor.iptv.telas.comum.PoliticaAvisos
import com.brirotor.iptv.telas.comum.TeclasAviso
import com.brirotor.iptv.telas.comum.VistaAviso
import com.brirotor.iptv.telas.pecas.pedirFoco
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.CodigoQr
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** O endereço do painel, o mesmo da sincronia e da presença. */
private const val URL_PAINEL = "https://painel.example"

/** O código da versão instalada, o mesmo com que o `AtualizadorApk` compara. */
private const val VERSAO_APP = 13

/** Os eventos dos avisos saem aqui: não se perdem quando a tela troca. */
private val escopoAvisos = MainScope()

/**
 * Os avisos da revenda nas telas que [PoliticaAvisos] deixa. A conta do painel é a da sincronia
 * ([Sincronia.conta]: o slug) e o aparelho é o MAC da presença; um estado por conta no processo
 * ([SessaoAvisos]). Sem slug (conta no modo local), nada.
 */
@Composable
fun AvisosNoApp(familia: Familia, tela: Tela, xtream: Profile, ir: (Tela) -> Unit) {
    // Returns before reading the context or any state, so excluded screens do no work at all.
    if (!PoliticaAvisos.podeMostrar(tela)) return
    val ctx = LocalContext.current
    val conta = Sincronia.conta(ctx) ?: return
    // The block builds the state from the panel HTTP client, notice memory, the event queue, the
    // slug, the MAC and the clock.
    val estado = SessaoAvisos.de(conta.codigo) {
        val armazem = PrefsArmazem(ctx)
        // The controller and the state share this clock. elapsedRealtime keeps counting through
        // sleep and ignores wall-clock changes, so every wait is measured on one base.
        val mono = { SystemClock.elapsedRealtime() }
        // The MAC is uppercased before it reaches ControleAvisos.
        EstadoAvisos(
            ControleAvisos(
                AvisosHttp(URL_PAINEL), MemoriaAvisos(armazem), FilaEventos(armazem),
                conta.slug, Store.deviceMac(ctx).uppercase(), mono,
            ),
            mono,
        )
    }
    AvisosDaTela(familia, estado, xtream, ir)
}

/**
 * Uma abertura de tela com avisos: [EstadoAvisos.abrir] ao entrar e [EstadoAvisos.saiu] ao sair;
 * entre os dois, busca quando a [EstadoAvisos.espera] acaba, reenvia os eventos guardados e põe
 * na tela o aviso do [ControleAvisos] até ele ser fechado ou vencer.
 */
@Composable
fun AvisosDaTela(familia: Familia, estado: EstadoAvisos, xtream: Profile, ir: (Tela) -> Unit) {
    val controle = estado.controle
    // Starts from the notice the controller already holds, and resets whenever estado changes.
    var aviso by remember(estado) { mutableStateOf(controle.naTela) }
    // CONFLATED holds at most one pending close, so trySend never waits and several closes before
    // the loop reads collapse into one.
    val fechou = remember(estado) { Channel<Unit>(Channel.CONFLATED) }
    // Keyed on estado, so an account change calls saiu on the old state before abrir on the new
    // one.
    DisposableEffect(estado) {
        estado.abrir()
        onDispose { estado.saiu() }
    }
    // The loop is cancelled together with the composition, so it only runs while this screen shows
    // notices.
    LaunchedEffect(estado) {
        while (true) {
            // A wait of 0 means a fetch is due. The catalog line is handed over as a lambda, so it
            // is only evaluated if buscar calls it.
            if (estado.espera() == 0L) {
                estado.buscar(xtream.host, VERSAO_APP) { CatalogoAvisos.linha(xtream) }
                // Stored events are resent right after each fetch.
                controle.reenviar()
            }
            // The notice already on screen is kept. Otherwise the next one is taken and VISTO is
            // counted once for it, in escopoAvisos, so the event still goes out if the screen
            // leaves.
            aviso = controle.naTela ?: controle.proximo()?.also {
                escopoAvisos.launch { controle.contar(it.id, EventoAviso.VISTO) }
            }
            // Waits until the next fetch or until the notice expires, whichever comes first. For
            // example, espera 30000 and restante 5000 give 5000 ms; with no limit on screen, the
            // fetch time decides.
            val prazo = minOf(estado.espera(), controle.restanteNaTela() ?: Long.MAX_VALUE)
            // A close, or expiry of the notice, clears it and pauses ENTRE_AVISOS_MS. A timeout
            // that is only due to a fetch loops again at once and keeps the notice.
            if (withTimeoutOrNull(prazo) { fechou.receive() } != null || controle.venceuNaTela()) {
                aviso = null
                delay(AgendaAvisos.ENTRE_AVISOS_MS)
            }
        }
    }
    // Nothing is drawn while there is no notice.
    val a = aviso ?: return
    CaixaAviso(familia, a, controle, xtream, ir) {
        // The controller is told first, then the local state is cleared, then the loop is woken so
        // it stops waiting.
        controle.fechar()
        aviso = null
        fechou.trySend(Unit)
    }
}

/** O aviso: imagem, título e mensagem, o QR ou o recado, e os botões (na TV, pelas [TeclasAviso]). */
@Composable
private fun CaixaAviso(
    familia: Familia,
    a: AvisoPainel,
    controle: ControleAvisos,
    xtream: Profile,
    ir: (Tela) -> Unit,
    fechar: () -> Unit,
) {
    val ctx = LocalContext.current
    val tv = familia == Familia.TV
    val escopo = rememberCoroutineScope()
    // Keyed on a.id, so the view, message, selection and OK state all start fresh for each new
    // notice.
    var vista by remember(a.id) { mutableStateOf<VistaAviso>(VistaAviso.Botoes) }
    var recado by remember(a.id) { mutableStateOf<String?>(null) }
    var selecionado by remember(a.id) { mutableIntStateOf(0) }
    var ok by remember(a.id) { mutableStateOf(TeclasAviso.Ok.LIVRE) }
    // Opening time on the uptime clock; responder receives the notice's age from this value.
    val abertoEm = remember(a.id) { SystemClock.uptimeMillis() }
    val foco = remember { FocusRequester() }
    // On TV, focus is requested for each new notice so D-pad keys reach onPreviewKeyEvent.
    if (tv) LaunchedEffect(a.id) { foco.pedirFoco() }
    // Clears the message after RECADO_MS. A new message restarts the timer.
    LaunchedEffect(recado) {
        if (recado != null) { delay(AcaoDoAviso.RECADO_MS); recado = null }
    }
    // The button count depends on the format and the current view, so the QR or searching view can
    // change it.
    val botoes = AcaoDoAviso.botoes(a.formato, vista)

    fun apertar(i: Int) {
        // Any index that is not the notice's own button only closes, without counting CLIQUE.
        if (!AcaoDoAviso.ehBotaoDoAviso(vista, i)) return fechar()
        escopoAvisos.launch { controle.contar(a.id, EventoAviso.CLIQUE) }
        // The step is chosen from the notice and whether the device is a TV.
        when (val p = AcaoDoAviso.passo(a, tv)) {
            PassoAviso.Fechar -> fechar()
            is PassoAviso.MostrarQr -> vista = VistaAviso.Qr(p.url, p.legenda)
            is PassoAviso.AbrirFora ->
                if (abrirEndereco(ctx, p.url)) fechar() else recado = AcaoDoAviso.NAO_ABRIU
            is PassoAviso.Procurar -> {
                // The search runs in the box's own scope, so it is cancelled if the box leaves the
                // composition.
                vista = VistaAviso.Procurando
                escopo.launch {
                    // The last argument is true while AdultGate is locked.
                    val item = CatalogoAvisos.procurar(xtream, p.kind, p.texto, p.porId, !AdultGate.unlocked)
                    if (item != null) {
                        // Closes first, then navigates to the item that was found.
                        fechar()
                        ir(AcaoDoAviso.destino(item))
                    } else {
                        // When nothing is found the notice stays open, goes back to its buttons
                        // and shows NAO_ACHOU.
                        vista = VistaAviso.Botoes
                        recado = AcaoDoAviso.NAO_ACHOU
                    }
                }
            }
        }
    }

    // Full-screen notices are centred, corner notices sit bottom-right and banners sit top-centre.
    val alinhamento = when (a.formato) {
        FormatoAviso.TELA_CHEIA -> Alignment.Center
        FormatoAviso.CANTO -> Alignment.BottomEnd
        FormatoAviso.FAIXA -> Alignment.TopCenter
    }
    Box(Modifier.fillMaxSize(), contentAlignment = alinhamento) {
        // Banners span the full width, while the other formats are capped at 520dp. The outer
        // padding lies outside the background and the inner padding inside it.
        Column(
            (if (a.formato == FormatoAviso.FAIXA) Modifier.fillMaxWidth() else Modifier.widthIn(max = 520.dp))
                .padding(24.dp)
                .background(Cor.fundoMeio, RoundedCornerShape(16.dp))
                .padding(20.dp)
                .focusRequester(foco)
                .onPreviewKeyEvent { e ->
                    val tecla = when (e.nativeKeyEvent.keyCode) {
                        // Only these keys are mapped; every other key becomes OUTRA.
                        TeclaAndroid.KEYCODE_DPAD_LEFT -> TeclasAviso.Tecla.ESQUERDA
                        TeclaAndroid.KEYCODE_DPAD_RIGHT -> TeclasAviso.Tecla.DIREITA
                        TeclaAndroid.KEYCODE_DPAD_UP -> TeclasAviso.Tecla.CIMA
                        TeclaAndroid.KEYCODE_DPAD_DOWN -> TeclasAviso.Tecla.BAIXO
                        TeclaAndroid.KEYCODE_DPAD_CENTER, TeclaAndroid.KEYCODE_ENTER,
                        TeclaAndroid.KEYCODE_NUMPAD_ENTER -> TeclasAviso.Tecla.OK
                        TeclaAndroid.KEYCODE_BACK -> TeclasAviso.Tecla.VOLTAR
                        else -> TeclasAviso.Tecla.OUTRA
                    }
                    // Passes the key, whether it is a key-down, whether it repeats, the notice's
                    // age, the selection, the button count and the OK state.
                    val r = TeclasAviso.responder(
                        tecla, e.type == KeyEventType.KeyDown, e.nativeKeyEvent.repeatCount > 0,
                        SystemClock.uptimeMillis() - abertoEm, selecionado, botoes, ok,
                    )
                    // The selection and OK state are stored before acting, so apertar receives the
                    // new selection.
                    selecionado = r.selecionado
                    ok = r.ok
                    if (r.apertar) apertar(r.selecionado)
                    if (r.fechar) fechar()
                    // This return value decides whether the key event is consumed here.
                    r.consome
                }
                .focusable(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            a.imagem?.let { url ->
                var imagem by remember(url) { mutableStateOf(ImagemAviso.daMemoria(url)) }
                // Uses the in-memory image when there is one and only loads when it is missing.
                LaunchedEffect(url) { if (imagem == null) imagem = ImagemAviso.carregar(url) }
                imagem?.let {
                    Image(it, null, Modifier.fillMaxWidth().heightIn(max = 220.dp), contentScale = ContentScale.Fit)
                }
            }
            // Banners show a single line of text; the other formats show a title and a message.
            if (a.formato == FormatoAviso.FAIXA) {
                Text(AcaoDoAviso.textoFaixa(a), color = Cor.texto, fontSize = 16.sp)
            } else {
                Text(a.titulo, color = Cor.texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(a.mensagem, color = Cor.textoSuave, fontSize = 16.sp)
            }
            (vista as? VistaAviso.Qr)?.let {
                // The QR code and its caption only appear in the Qr view.
                CodigoQr(it.url, Modifier.size(180.dp))
                Text(it.legenda, color = Cor.textoSuave, fontSize = 14.sp)
            }
            recado?.let { Text(it, color = Cor.erro, fontSize = 14.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The notice's own button shows a.botao.texto. Any other button shows the format's
                // close text, or AvisosNaLoja.TEXTO_OK when that is null.
                repeat(botoes) { i ->
                    Botao(
                        if (AcaoDoAviso.ehBotaoDoAviso(vista, i)) a.botao.texto
                        else AcaoDoAviso.textoFechar(a.formato) ?: AvisosNaLoja.TEXTO_OK,
                        { apertar(i) },
                        estilo = if (i == selecionado) EstiloBotao.Ciano else EstiloBotao.Vidro,
                    )
                }
            }
            // On TV, a hint for the button's action is shown below the buttons.
            if (tv) Text(AcaoDoAviso.dicaTv(a.botao.acao), color = Cor.textoFraco, fontSize = 13.sp)
        }
    }
}
