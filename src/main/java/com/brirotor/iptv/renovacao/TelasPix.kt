/*
 * Draws one screen for each step of the PIX renewal. Each screen reads its Passo state and reports
 * taps only through the callbacks it receives, so moving from one step to the next is left to the
 * caller. Every screen is laid out inside TelaRenovacao, and money, times and labels come from
 * RegrasPix. The gerando and verificando flags change button labels; while gerando is set, the
 * generate buttons stop calling avancar.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.EstiloCel
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import kotlinx.coroutines.delay

// === As etapas da renovação por PIX, uma tela por [Passo] ===

/** Escolher o plano: um cartão por plano, o selo, a linha por mês e o botão Pagar. */
@Composable
internal fun TelaPlanos(
    familia: Familia,
    estado: Passo.Escolher,
    usuario: String,
    venceTxt: String?,
    contaTxt: String?,
    contato: ContatoRevenda,
    linkWhats: String?,
    escolher: (String) -> Unit,
    avancar: () -> Unit,
    voltar: () -> Unit,
) {
    // The TV flag changes the seal and the closing sentence that RegrasPix picks.
    val tv = familia == Familia.TV
    val p = estado.planos
    TelaRenovacao(familia) {
        Titulo("Renovar a lista $usuario")
        // The due text and the account text are joined with " · ". When only venceTxt is given the
        // line reads "Vence em" followed by it, and when both are null no line is drawn.
        listOfNotNull(venceTxt?.let { "Vence em $it" }, contaTxt).takeIf { it.isNotEmpty() }?.let { Linha(it.joinToString(" · ")) }
        p.planos.forEach { plano ->
            val forma = RoundedCornerShape(12.dp)
            // Selection lives in estado.escolhido: a tap only reports the plan id, and the thicker
            // cyan border shows up once the caller passes back a state with that id.
            Row(
                Modifier.fillMaxWidth().focoTv(forma)
                    .border(if (plano.id == estado.escolhido) 2.dp else 1.dp, if (plano.id == estado.escolhido) Cor.ciano else Cor.linha, forma)
                    .clickable { escolher(plano.id) }.padding(14.dp),
                Arrangement.SpaceBetween, Alignment.CenterVertically,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(plano.nome, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                    // The per-month line appears only when RegrasPix returns a non-empty text.
                    RegrasPix.linhaPorMes(plano).takeIf { it.isNotEmpty() }?.let { Text(it, color = Cor.textoSuave, fontSize = 13.sp) }
                    plano.novaValidade?.let { Text("Nova validade: $it", color = Cor.textoSuave, fontSize = 13.sp) }
                    // selo returns a (text, type) pair or null; with null the card has no seal.
                    RegrasPix.selo(plano, p, tv)?.let { (texto, tipo) -> Selo(texto, tipo) }
                }
                Text(RegrasPix.reais(plano.valorAPagar), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        // When estado.escolhido matches no plan, this is null and the button reads just "Pagar "
        // with no amount after it.
        val escolhido = p.planos.firstOrNull { it.id == estado.escolhido }
        // While gerando is true the label changes and a tap does nothing, so a second PIX cannot
        // be requested from this button.
        BotaoCelAviso(
            if (estado.gerando) "Gerando o PIX…" else "Pagar " + (escolhido?.let { RegrasPix.reais(it.valorAPagar) } ?: ""),
            { if (!estado.gerando) avancar() },
        )
        Linha(RegrasPix.frase(p, tv))
        estado.recado?.let { Linha(it) }
        ContatoDaRevenda(familia, contato, linkWhats)
        BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.PEQUENO)
    }
}

/** O CPF de quem paga, com a máscara só na tela; o valor digitado fica só com os dígitos. */
@Composable
internal fun TelaCpf(
    familia: Familia,
    estado: Passo.Cpf,
    avancar: (String) -> Unit,
    outroPlano: () -> Unit,
    voltar: () -> Unit,
) {
    // Holds digits only. It is a plain remember, so the typed CPF is lost when this screen leaves
    // composition.
    var cpf by remember { mutableStateOf("") }
    TelaRenovacao(familia) {
        Titulo("CPF de quem paga")
        ResumoCel(ResumoPlano(estado.plano.nome, RegrasPix.reais(estado.plano.valorAPagar), estado.plano.novaValidade))
        // With no cpfAcimaDe threshold the sentence shows the formatting of zero.
        Linha("Acima de ${RegrasPix.reais(estado.planos.cpfAcimaDe ?: 0)} o banco pede o CPF de quem paga.")
        OutlinedTextField(
            value = cpf,
            onValueChange = { cpf = it.filter(Char::isDigit).take(11) },
            label = { Text("CPF") },
            visualTransformation = MascaraCpf,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
        )
        estado.erro?.let { Linha(it) }
        // avancar receives the raw digits as typed, with no length check here.
        BotaoCelAviso(if (estado.gerando) "Gerando o PIX…" else "Gerar o PIX", { if (!estado.gerando) avancar(cpf) })
        BotaoCelAviso("Outro plano", outroPlano, estilo = EstiloCel.SECUNDARIO)
        BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.PEQUENO)
    }
}

/** O PIX gerado: QR, copia e cola, prazo correndo e a espera pelo pagamento. */
@Composable
internal fun TelaPix(
    familia: Familia,
    estado: Passo.Pix,
    agora: () -> Long,
    jaPaguei: () -> Unit,
    outroPlano: () -> Unit,
    falarComRevenda: () -> Unit,
    voltar: () -> Unit,
) {
    val tv = familia == Familia.TV
    val pix = estado.pix
    val cola = pix.copiaCola.orEmpty()
    val clipboard = LocalClipboardManager.current
    // Keyed on pix.id, so a newly generated PIX resets the button to "Copiar".
    var copiado by remember(pix.id) { mutableStateOf(false) }
    // O prazo corre no relógio do painel: o "agora" dele mais o tempo passado desde que chegou.
    var mono by remember { mutableLongStateOf(agora()) }
    // Refreshes mono once a second so the countdown moves. The loop restarts for a new pix.id and
    // stops when the screen leaves composition.
    LaunchedEffect(pix.id) {
        while (true) {
            delay(1_000)
            mono = agora()
        }
    }
    TelaRenovacao(familia) {
        Titulo("Pague com PIX")
        // The time passed since arrival is mono minus recebidoMono, added to the panel's own now.
        // For example, panel now 1000, arrival 50, current mono 80 gives 1030. A null from prazo
        // hides the line.
        RegrasPix.prazo(pix.expiraEm, pix.agora + mono - pix.recebidoMono)?.let { Linha(it) }
        // The QR encodes the same copy-and-paste text, drawn larger on TV.
        CaixaQr(cola, if (tv) 220.dp else 200.dp, 12.dp, 12.dp, "QR Code do PIX", correcaoM = true, anel = true)
        estado.recebedor?.let { Linha("Pix para $it") }
        Text(RegrasPix.reais(pix.valor), fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        RegrasPix.diferencaTaxa(pix, estado.plano)?.let { Linha(it) }
        // The copy button is shown only off TV, where a clipboard is useful to whoever pays.
        if (!tv) {
            BotaoCelAviso(
                if (copiado) "Código copiado" else "Copiar o código PIX",
                { clipboard.setText(AnnotatedString(cola)); copiado = true },
                estilo = if (copiado) EstiloCel.COPIADO else EstiloCel.PRIMARIO,
            )
        }
        Aguardando(tv)
        // The same block of payment buttons as TelaPagina, driven by this step's verificando and
        // recado.
        BotoesDoPagamento(estado.verificando, estado.recado, jaPaguei, outroPlano, falarComRevenda, voltar)
    }
}

/** Pagar na página da revenda (QR na TV, link no celular), com "Já paguei". */
@Composable
internal fun TelaPagina(
    familia: Familia,
    link: String,
    resumo: ResumoPlano?,
    temCheckout: Boolean,
    verificando: Boolean,
    recado: String?,
    jaPaguei: () -> Unit,
    outroPlano: () -> Unit,
    falarComRevenda: () -> Unit,
    voltar: () -> Unit,
) {
    val tv = familia == Familia.TV
    // The context is needed only to open the payment link on a phone.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    TelaRenovacao(familia) {
        Titulo("Pague pela página de pagamento")
        resumo?.let { if (tv) ResumoTv(it) else ResumoCel(it) }
        // On TV the link becomes a QR to scan with a phone; on a phone the button opens it
        // directly.
        if (tv) {
            CaixaQr(link, 200.dp, 14.dp, 12.dp, "QR Code da página de pagamento", anel = true)
            Linha("Aponte a câmera do celular para o código e pague pela página.")
        } else {
            BotaoCelAviso("Abrir a página de pagamento", { abrirEndereco(ctx, link) })
        }
        // The waiting indicator appears only when a checkout exists that can be polled.
        if (temCheckout) Aguardando(tv)
        BotoesDoPagamento(verificando, recado, jaPaguei, outroPlano, falarComRevenda, voltar)
    }
}

/** Depois de pagar: "Já paguei", o recado da conferência, outro plano, a revenda e voltar. */
@Composable
private fun BotoesDoPagamento(
    verificando: Boolean,
    recado: String?,
    jaPaguei: () -> Unit,
    outroPlano: () -> Unit,
    falarComRevenda: () -> Unit,
    voltar: () -> Unit,
) {
    // Only the label changes while verificando; the jaPaguei callback stays connected, so the
    // caller decides how to treat repeated taps.
    BotaoCelAviso(if (verificando) "Verificando…" else "Já paguei", jaPaguei, estilo = EstiloCel.SECUNDARIO)
    recado?.let { Linha(it) }
    BotaoCelAviso("Outro plano", outroPlano, estilo = EstiloCel.PEQUENO)
    BotaoCelAviso("Falar com a revenda", falarComRevenda, estilo = EstiloCel.PEQUENO)
    BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.PEQUENO)
}

/** O PIX expirou: gerar outro, ou dizer que já pagou. */
@Composable
internal fun TelaVenceu(
    familia: Familia,
    estado: Passo.Venceu,
    avancar: () -> Unit,
    jaPaguei: () -> Unit,
    outroPlano: () -> Unit,
    voltar: () -> Unit,
) {
    TelaRenovacao(familia) {
        Titulo("O código PIX expirou")
        // The expiry time is formatted by RegrasPix.hora and shown next to the plan name so the
        // user knows what to regenerate.
        Linha("Expirou às ${RegrasPix.hora(estado.quando)}. Gere um novo para pagar o plano ${estado.plano.nome}.")
        BotaoCelAviso("Gerar novo PIX", avancar)
        BotaoCelAviso(if (estado.verificando) "Verificando…" else "Já paguei", jaPaguei, estilo = EstiloCel.SECUNDARIO)
        estado.recado?.let { Linha(it) }
        BotaoCelAviso("Outro plano", outroPlano, estilo = EstiloCel.PEQUENO)
        BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.PEQUENO)
    }
}

/** Pago: esperando a lista receber os dias (sozinha ou pela revenda). */
@Composable
internal fun TelaLiberando(
    familia: Familia,
    estado: Passo.Liberando,
    contato: ContatoRevenda,
    linkWhats: String?,
    verificarAgora: () -> Unit,
    continuar: () -> Unit,
) {
    TelaRenovacao(familia) {
        Titulo("Pagamento recebido")
        Linha(
            if (estado.pelaRevenda) "A revenda vai liberar a sua lista. Fale com ela se demorar."
            else "Liberando a sua lista. Isso leva poucos minutos.",
        )
        // Same indicator as the payment screens, with the release text instead of the default.
        Aguardando(familia == Familia.TV, "Aguardando a liberação…")
        // Shows when the last check ran, so the user can see that polling is still going.
        Linha("Conferido às ${RegrasPix.hora(estado.ultimaConferencia)}")
        BotaoCelAviso(if (estado.verificando) "Verificando…" else "Verificar agora", verificarAgora, estilo = EstiloCel.SECUNDARIO)
        // The reseller contact shows up only when the release depends on the reseller.
        if (estado.pelaRevenda) ContatoDaRevenda(familia, contato, linkWhats)
        BotaoCelAviso("Continuar", continuar, estilo = EstiloCel.PEQUENO)
    }
}

/** Lista renovada, com o recibo quando o valor pago é conhecido. */
@Composable
internal fun TelaPronto(
    familia: Familia,
    usuario: String,
    venceTxt: String,
    pago: ResumoPago?,
    continuar: () -> Unit,
) {
    TelaRenovacao(familia) {
        Titulo("Lista renovada")
        Linha("Lista $usuario · válida até $venceTxt")
        // The receipt line is drawn only when the paid amount is known; otherwise only the new
        // validity is shown.
        pago?.let { Linha("Plano ${it.plano} · ${it.valor} · pago em ${it.pagoEm}") }
        BotaoCelAviso("Continuar", continuar)
    }
}
