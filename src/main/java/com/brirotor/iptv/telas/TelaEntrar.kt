/*
 * Shows the login screen in three layouts: TV, phone upright and phone lying down. All three share
 * one set of credential fields and one login action. TelaEntrar keeps the typed provider, user and
 * password, and builds the activation link and short address. While the screen is in composition
 * it waits for the panel to hand over credentials for the shown code, then logs in with them and
 * the current provider. Each layout places the fields, the buttons, the activation block and the
 * footer. The phone layouts scale density so the whole screen grows with the width or the height.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.painel.CodigoAtivacao
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.FonteAtivacao
import com.brirotor.iptv.painel.LinkAtivacao
import com.brirotor.iptv.painel.SessaoAtivacao
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.CampoRotulado
import com.brirotor.iptv.tema.CodigoQr
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.MarcaNaCaixa
import com.brirotor.iptv.tema.fundoAzul

/**
 * Tela "Entrar": provedor (só sem [slugFixo]), usuário e senha, mais a ativação pelo celular
 * (o código [codigoTv] e o QR do painel [backendAtivacao]). Enquanto está na tela, espera o painel
 * entregar as credenciais do código e entra com elas por [onLogarPlano]. Quem confere os campos
 * é a conexão ([onLogar] leva o que foi digitado).
 */
@Composable
fun TelaEntrar(
    familia: Familia,
    slugFixo: String?,
    provedor: String,
    revendaNome: ConfigRevenda?,
    mac: String,
    versaoApp: String,
    erro: String?,
    ocupado: Boolean,
    onLogar: (String, String, String) -> Unit,
    onEntrarComChave: () -> Unit,
    backendAtivacao: String,
    ativacao: FonteAtivacao,
    chaveApi: String,
    codigoTv: String,
    sessaoAtivacao: SessaoAtivacao,
    onLogarPlano: (String, String, String) -> Unit,
) {
    // Keyed on provedor: a new provedor argument replaces whatever was typed. All three fields
    // survive rotation because they use rememberSaveable.
    var prov by rememberSaveable(provedor) { mutableStateOf(provedor) }
    var usuario by rememberSaveable { mutableStateOf("") }
    var senha by rememberSaveable { mutableStateOf("") }
    // This ignores taps while ocupado. The login button and the password field's Done key both
    // call it.
    val entrar = { if (!ocupado) onLogar(prov, usuario, senha) }
    val dados = DadosEntrar(slugFixo, mac, versaoApp)
    // An empty link or address makes Ativacao skip the QR or the address line.
    val link = LinkAtivacao.qr(backendAtivacao, codigoTv).orEmpty()
    val endereco = LinkAtivacao.enderecoCurto(backendAtivacao).orEmpty()

    // Ativação: o painel entrega usuário e senha do código mostrado; entra com o provedor digitado.
    val aoAtivar by rememberUpdatedState { u: String, s: String -> onLogarPlano(prov, u, s) }
    // Restarts only when the session or the API key changes and is cancelled when the screen
    // leaves. aoAtivar comes through rememberUpdatedState, so typing in the provider field does
    // not restart the wait, yet the current provider and callback are still used.
    LaunchedEffect(sessaoAtivacao, chaveApi) {
        // Suspends until the panel delivers credentials for the code on screen; login then goes
        // through onLogarPlano, not onLogar.
        val r = sessaoAtivacao.aguardar(ativacao, chaveApi)
        aoAtivar(r.usuario, r.senha)
    }

    // The fields take the FocusRequester as a parameter so each layout supplies its own. Only the
    // first visible field gets it: the provider field when there is no slugFixo, otherwise the
    // user field.
    val campos: @Composable (FocusRequester) -> Unit = { foco ->
        // O primeiro campo da tela recebe o foco pedido.
        val primeiro = if (slugFixo == null) CampoEntrar.Provedor else CampoEntrar.Usuario
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (slugFixo == null) {
                CampoRotulado(
                    stringResource(R.string.entrar_campo_provedor), prov, { prov = it },
                    Modifier.fillMaxWidth().focusRequester(foco), dica = stringResource(R.string.entrar_dica_provedor),
                )
            }
            CampoRotulado(
                stringResource(R.string.entrar_campo_usuario), usuario, { usuario = it },
                Modifier.fillMaxWidth().then(if (primeiro == CampoEntrar.Usuario) Modifier.focusRequester(foco) else Modifier),
                dica = stringResource(R.string.entrar_dica_usuario),
            )
            // Done on the password field submits through entrar, with the same ocupado guard as
            // the button.
            CampoRotulado(
                stringResource(R.string.entrar_campo_senha), senha, { senha = it }, Modifier.fillMaxWidth(),
                dica = stringResource(R.string.entrar_dica_senha), senha = true, acao = ImeAction.Done, aoConfirmar = entrar,
            )
            if (erro != null) Text(erro, color = Cor.erro, fontSize = 14.sp)
        }
    }
    // The free-test button needs both a fixed reseller and a config that has teste set to true.
    val comTeste = slugFixo != null && revendaNome?.teste == true

    Box(Modifier.fillMaxSize().fundoAzul()) {
        if (familia == Familia.TV) {
            EntrarTv(campos, entrar, ocupado, comTeste, link, endereco, codigoTv, dados, onEntrarComChave)
        } else {
            // TelaEntrarConteudo returns a composable, which is invoked right here with the phone
            // layout's arguments.
            TelaEntrarConteudo(
                familia == Familia.CEL_DEITADO, campos, entrar, ocupado, comTeste, link, endereco, codigoTv,
                mac, versaoApp, onEntrarComChave,
            )()
        }
    }
}

/** TV: o cartão de credenciais à esquerda, a ativação pelo celular à direita. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EntrarTv(
    campos: @Composable (FocusRequester) -> Unit,
    entrar: () -> Unit,
    ocupado: Boolean,
    comTeste: Boolean,
    link: String,
    endereco: String,
    codigo: String,
    dados: DadosEntrar,
    aoTesteGratis: () -> Unit,
) {
    // A failed focus request is swallowed by runCatching, so the screen still opens without
    // initial focus.
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    val dens = LocalDensity.current
    // The keyboard's bottom inset is converted from pixels to a dp value; anything above zero
    // means the keyboard is open.
    val tecladoDp = with(dens) { WindowInsets.ime.getBottom(dens).toDp().value }
    val aberto = tecladoDp > 0f
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The card's maximum height depends on the available height, the scale factor and the
        // keyboard height, so the card shrinks when the keyboard takes up space.
        val teto = CartaoEntrarTv.alturaMaxima(maxHeight.value, LocalEscala.current.fator, tecladoDp)
        // heightIn comes before verticalScroll, so the content scrolls inside the capped height
        // instead of stretching the card. The top padding also moves when the keyboard opens.
        Column(
            Modifier
                .padding(start = CartaoEntrarTv.ESQUERDA.dp, top = CartaoEntrarTv.topo(aberto).dp)
                .width(CartaoEntrarTv.LARGURA.dp)
                .heightIn(min = CartaoEntrarTv.alturaMinima(aberto).dp, max = teto.dp)
                .background(Cor.vidro, RoundedCornerShape(20.dp))
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            MarcaNaCaixa(28.sp, tamanho = 22.sp)
            Text(stringResource(R.string.entrar_titulo), color = Cor.texto, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            Text(stringResource(R.string.entrar_explica_tv), color = Cor.textoSuave, fontSize = 15.sp)
            campos(foco)
            BotaoEntrar(entrar, ocupado, comTeste, aoTesteGratis)
        }
        // The activation column has a fixed width and sits at the top right, apart from the
        // credential card.
        Column(
            Modifier.align(Alignment.TopEnd).padding(top = 116.dp, end = 110.dp).width(360.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Ativacao(link, endereco, codigo)
            Rodape(dados)
        }
    }
}

/** Celular em pé: tudo numa coluna, na escala da largura. */
@Composable
internal fun EntrarCelularEmPe(
    campos: @Composable (FocusRequester) -> Unit, entrar: () -> Unit, ocupado: Boolean, comTeste: Boolean,
    link: String, endereco: String, codigoNaTela: String, mac: String, versao: String, aoTesteGratis: () -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The scale factor is taken from the width, so every dp and sp grows with the phone's
        // width.
        Escalado(EscalaEntrarCelular.fatorEmPe(maxWidth.value)) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                CabecalhoCel(campos, entrar, ocupado, comTeste, aoTesteGratis)
                Ativacao(link, endereco, codigoNaTela)
                // The phone footer is built without a fixed provider, so it shows only the MAC and
                // the version.
                Rodape(DadosEntrar(null, mac, versao))
            }
        }
    }
}

/** Celular deitado: credenciais à esquerda, ativação à direita, na escala da altura. */
@Composable
internal fun EntrarCelularDeitado(
    campos: @Composable (FocusRequester) -> Unit, entrar: () -> Unit, ocupado: Boolean, comTeste: Boolean,
    link: String, endereco: String, codigoNaTela: String, mac: String, versao: String, aoTesteGratis: () -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Lying down, the scale follows the height instead, because the height is the short side.
        Escalado(EscalaEntrarCelular.fatorDeitado(maxHeight.value)) {
            // Two columns of equal weight, each with its own scroll, so a long form does not push
            // the activation block down.
            Row(Modifier.fillMaxSize().padding(20.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) { CabecalhoCel(campos, entrar, ocupado, comTeste, aoTesteGratis) }
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Ativacao(link, endereco, codigoNaTela)
                    Rodape(DadosEntrar(null, mac, versao))
                }
            }
        }
    }
}

/** Multiplica a densidade pelo [fator] da tela de entrar no celular. */
@Composable
private fun Escalado(fator: Float, conteudo: @Composable () -> Unit) {
    // Only the density is multiplied and fontScale is kept. As a result dp and sp both scale: a
    // factor of 1.2 on density 2 gives 2.4, so 10.dp becomes 24 px instead of 20.
    val d = LocalDensity.current
    CompositionLocalProvider(LocalDensity provides Density(d.density * fator, d.fontScale), content = conteudo)
}

/**
 * Phone header: brand, title, explanation, fields and buttons. It creates its own FocusRequester
 * to pass to the fields.
 */
@Composable
private fun CabecalhoCel(
    campos: @Composable (FocusRequester) -> Unit, entrar: () -> Unit, ocupado: Boolean, comTeste: Boolean,
    aoTesteGratis: () -> Unit,
) {
    val foco = remember { FocusRequester() }
    MarcaNaCaixa(30.sp, tamanho = 22.sp)
    Text(stringResource(R.string.entrar_titulo), color = Cor.texto, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
    Text(stringResource(R.string.entrar_explica_cel), color = Cor.textoSuave, fontSize = 14.sp)
    campos(foco)
    BotaoEntrar(entrar, ocupado, comTeste, aoTesteGratis)
}

@Composable
private fun BotaoEntrar(entrar: () -> Unit, ocupado: Boolean, comTeste: Boolean, aoTesteGratis: () -> Unit) {
    // Both buttons are disabled while ocupado, and the login button's label changes to the
    // in-progress text.
    Botao(
        stringResource(if (ocupado) R.string.entrar_entrando else R.string.entrar_botao), entrar,
        Modifier.fillMaxWidth(), habilitado = !ocupado,
    )
    // The free-test button appears only when comTeste is true, and it calls the onEntrarComChave
    // action that was passed in.
    if (comTeste) {
        Botao(stringResource(R.string.entrar_quero_testar), aoTesteGratis, Modifier.fillMaxWidth(), estilo = EstiloBotao.Vidro, habilitado = !ocupado)
    }
}

/** O código deste aparelho, o endereço curto e o QR do link de ativação (quando há link). */
@Composable
private fun Ativacao(link: String, endereco: String, codigo: String) {
    Text(stringResource(R.string.entrar_ative_celular), color = Cor.texto, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    // The QR sits on a padded, rounded box and is drawn only when a link exists.
    if (link.isNotEmpty()) {
        Box(Modifier.background(Cor.texto, RoundedCornerShape(10.dp)).padding(10.dp)) {
            CodigoQr(link, Modifier.size(150.dp))
        }
    }
    if (endereco.isNotEmpty()) Text(endereco, color = Cor.textoSuave, fontSize = 14.sp)
    Text(stringResource(R.string.entrar_codigo_tv), color = Cor.rotulo, fontSize = 12.sp)
    // The raw code is formatted by CodigoAtivacao before it is shown in wide-spaced cyan.
    Text(CodigoAtivacao.formatar(codigo), color = Cor.ciano, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp)
}

/** Rodapé: provedor fixo (quando há), MAC e versão. */
@Composable
internal fun Rodape(dados: DadosEntrar) {
    // The provider line appears only when provedorFixo is set; the MAC and version lines are
    // always shown.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        dados.provedorFixo?.let { Text(it, color = Cor.textoFraco, fontSize = 12.sp) }
        Text("${stringResource(R.string.entrar_mac)} ${dados.mac}", color = Cor.textoFraco, fontSize = 12.sp)
        Text("${stringResource(R.string.entrar_versao)} ${dados.versao}", color = Cor.textoFraco, fontSize = 12.sp)
    }
}
