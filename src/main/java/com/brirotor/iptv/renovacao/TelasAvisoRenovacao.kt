/*
 * Builds the renewal screens shown around an expiring or expired account: a popup over the home
 * screen, an expired-list screen, a talk-to-reseller screen and a payment-page screen. Each is
 * framed by TelaRenovacao, which picks the TV or phone layout from Familia, and they share the
 * Titulo and Linha text helpers. Contact appears as a WhatsApp QR on TV and as buttons on phones.
 * Checks run through VerificaLista or the ConferirPagamento coroutine, whose state drives the busy
 * labels, messages and the renewed view.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.Assinatura
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.CaixaSobreInicio
import com.brirotor.iptv.telas.vencimento.ColunaCel
import com.brirotor.iptv.telas.vencimento.EstiloCel
import com.brirotor.iptv.telas.vencimento.TelaTv
import com.brirotor.iptv.telas.vencimento.lembrarVerificaLista
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.vencimento.AvisoVencimento
import com.brirotor.iptv.vencimento.RegrasVencimento
import kotlinx.coroutines.launch

// === Telas de aviso da renovação: popup, lista vencida, contato e página de pagamento ===

/** A moldura de cada tela: na TV o fundo da TV com uma coluna; no celular a coluna do celular. */
@Composable
internal fun TelaRenovacao(familia: Familia, conteudo: @Composable ColumnScope.() -> Unit) {
    // TV gets a padded column inside TelaTv; every other family goes to ColunaCel.
    if (familia == Familia.TV) {
        TelaTv {
            Column(Modifier.padding(horizontal = 80.dp, vertical = 48.dp), Arrangement.spacedBy(14.dp), content = conteudo)
        }
    } else {
        // deitado is true only for CEL_DEITADO, so any other non-TV family gets the portrait
        // column.
        ColunaCel(deitado = familia == Familia.CEL_DEITADO, conteudo = conteudo)
    }
}

/** Roda com spinner e texto, dentro da moldura de quem chama. */
@Composable
fun Carregando(texto: String) {
    // No container of its own: both children land in the caller's layout.
    CircularProgressIndicator(Modifier.size(36.dp), color = Cor.ciano)
    Text(texto, color = Cor.textoSuave, fontSize = 15.sp)
}

@Composable
internal fun Titulo(texto: String) = Text(texto, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)

@Composable
internal fun Linha(texto: String) = Text(texto, color = Cor.textoSuave, fontSize = 15.sp)

/** O contato da revenda: QR do WhatsApp na TV; botões WhatsApp/Ligar no celular. */
@Composable
internal fun ContatoDaRevenda(familia: Familia, contato: ContatoRevenda, linkWhats: String?) {
    val ctx = LocalContext.current
    // On TV the contact is always drawn; on a phone it is drawn only when contato.temAlgum,
    // otherwise nothing appears.
    if (familia == Familia.TV) {
        ContatoTvAviso(contato, linkWhats)
    } else if (contato.temAlgum) {
        // May be null, in which case ContatoCel gets no call action.
        val ligar = LinksRenovacao.ligar(contato.telefone)
        // Each callback is null when its link is null; the trailing Unit makes the lambda return
        // Unit whatever abrirEndereco returns.
        ContatoCel(
            contato, "FALE COM A REVENDA",
            linkWhats?.let { { abrirEndereco(ctx, it); Unit } },
            ligar?.let { { abrirEndereco(ctx, it); Unit } },
            deitado = familia == Familia.CEL_DEITADO,
        )
    }
}

/** O aviso de vencimento sobre o Início: título, a linha da lista e Renovar/Mais tarde. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PopupRenovacao(
    familia: Familia,
    aviso: AvisoVencimento,
    cfg: ConfigRenovacao,
    contato: ContatoRevenda,
    mac: String,
    aoRenovar: (() -> Unit)?,
    aoFechar: () -> Unit,
) {
    // The popup closes through aoFechar, the same callback the close buttons use.
    CaixaSobreInicio(familia, aoFechar) {
        Titulo(RegrasVencimento.titulo(aviso))
        Linha(RegrasVencimento.linhaLista(aviso))
        Linha(cfg.texto)
        // Sem renovar por aqui, o caminho é falar com a revenda.
        if (aoRenovar == null && familia == Familia.TV) {
            // The WhatsApp link carries the user, the expiry date and the mac. On phones this
            // branch is skipped and the popup shows only buttons.
            ContatoTvAviso(contato, LinksRenovacao.whatsapp(contato.whatsapp, cfg.mensagemWhatsapp, aviso.usuario, aviso.data, mac))
        }
        // The remember is keyed on both callbacks, so the button object is rebuilt whenever either
        // one changes.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            // Called directly: as a lambda value its lowered invoke is missing at run time.
            content = { remember(aoRenovar, aoFechar) { BotoesPopupRenovacao(aoRenovar, aoFechar) }.invoke(this) },
        )
    }
}

/** A lista venceu: "Já renovei" confere de novo, "Trocar de lista" sai; e o contato. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TelaVencidaRenovar(
    familia: Familia,
    usuario: String,
    venceu: String?,
    mac: String,
    cfg: ConfigRenovacao,
    contato: ContatoRevenda,
    verificar: suspend () -> EstadoConta,
    aoRenovada: () -> Unit,
    aoTrocarDeLista: () -> Unit,
    aoRenovar: (() -> Unit)?,
) {
    // The message given here is the one shown when the check finds the list still expired.
    val v = lembrarVerificaLista(verificar, aoRenovada, "A lista ainda consta vencida. Se já renovou, espere uns minutos.")
    // Rebuilt on every recomposition from the contact, the configured message, the user, the
    // expiry and the mac.
    val linkWhats = LinksRenovacao.whatsapp(contato.whatsapp, cfg.mensagemWhatsapp, usuario, venceu, mac)
    TelaRenovacao(familia) {
        Titulo("Sua lista venceu")
        // The expiry part is added only when known: usuario "u1" with venceu null gives "Lista
        // u1".
        Linha("Lista $usuario" + (venceu?.let { " · venceu em $it" } ?: ""))
        Linha(cfg.texto)
        // The renew button appears only when a renew callback exists, in the default style.
        aoRenovar?.let { BotaoCelAviso("Renovar agora", it) }
        // The label follows v.verificando, so it reads "Verificando…" while a check is running.
        val jaRenovei = if (v.verificando) "Verificando…" else "Já renovei"
        // Unlike the popup, the button object is not remembered and is rebuilt on each
        // recomposition with the current label.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = { BotoesListaVencida(jaRenovei, v, aoTrocarDeLista).invoke(this) },
        )
        // Shows VerificaLista's message when it has one, such as the still-expired text passed
        // above.
        v.recado?.let { Linha(it) }
        ContatoDaRevenda(familia, contato, linkWhats)
        // The MAC line is shown on TV only.
        if (familia == Familia.TV) Linha("MAC $mac")
    }
}

/** Renovar falando com a revenda: o recado, o WhatsApp, a ligação e, se houver, tentar de novo. */
@Composable
fun TelaFaleComRevenda(
    familia: Familia,
    contato: ContatoRevenda,
    linkWhats: String?,
    recado: String,
    aoTentarDeNovo: (() -> Unit)?,
    voltar: () -> Unit,
) {
    val ctx = LocalContext.current
    val deitado = familia == Familia.CEL_DEITADO
    TelaRenovacao(familia) {
        // The title is the reseller's name, followed by the message passed in by the caller.
        Titulo(contato.nome)
        Linha(recado)
        // TV shows the QR contact and, when given, a retry button; phones get
        // BotoesFaleComRevenda, which is built and invoked in one step.
        if (familia == Familia.TV) {
            ContatoTvAviso(contato, linkWhats)
            aoTentarDeNovo?.let { BotaoCelAviso("↻ Tentar de novo", it, estilo = EstiloCel.PEQUENO) }
        } else {
            BotoesFaleComRevenda(
                linkWhats, { abrirEndereco(ctx, it) }, LinksRenovacao.ligar(contato.telefone), deitado, contato, aoTentarDeNovo,
            )()
        }
        // Voltar is present in every case, so the screen always has a way back.
        BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.SECUNDARIO)
    }
}

/** Renovar pela página de pagamento da revenda; "Já paguei" confere a validade da lista. */
@Composable
fun PaginaDoLink(
    familia: Familia,
    conta: Conta,
    link: String,
    contato: ContatoRevenda,
    linkWhats: String?,
    voltar: () -> Unit,
    aoReconectar: (Conta) -> Unit,
) {
    val ctx = LocalContext.current
    // Tied to this composition, so a running check is cancelled when the screen leaves.
    val escopo = rememberCoroutineScope()
    val verificando = remember { mutableStateOf(false) }
    val recado = remember { mutableStateOf<String?>(null) }
    // The baseline starts from ContaXtream.ultima(conta) and resets when conta changes; if it
    // starts null, ConferirPagamento stores its first reading as the baseline.
    val antes = remember(conta) { mutableStateOf<InfoConta?>(ContaXtream.ultima(conta)) }
    // Non-null only after a check detects the renewal; reset along with conta.
    val pronto = remember(conta) { mutableStateOf<Long?>(null) }
    TelaRenovacao(familia) {
        val nova = pronto.value
        // Once renewal is detected, only the renewed view is drawn and the labeled return skips
        // the rest of the column.
        if (nova != null) {
            Titulo("Lista renovada")
            // The new expiry is formatted in the RegrasVencimento.BRASILIA zone.
            Linha("Válida até ${Assinatura.data(nova, RegrasVencimento.BRASILIA)}")
            BotaoCelAviso("Continuar", { aoReconectar(conta) })
            return@TelaRenovacao
        }
        Titulo("Renove pela página de pagamento")
        // TV shows the payment page as a QR code; phones open it directly through abrirEndereco.
        if (familia == Familia.TV) {
            CaixaQr(link, 200.dp, 14.dp, 12.dp, "QR Code da página de pagamento", anel = true)
            Linha("Aponte a câmera do celular para o código e pague pela página.")
        } else {
            BotaoCelAviso("Abrir a página de pagamento", { abrirEndereco(ctx, link) })
        }
        BotaoCelAviso(if (verificando.value) "Verificando…" else "Já paguei", {
            // The guard keeps a second press from launching another check while one is running.
            if (!verificando.value) {
                escopo.launch(block = ConferirPagamento(conta, verificando, recado, antes, pronto))
            }
        }, estilo = EstiloCel.SECUNDARIO)
        // Shows the wait message that ConferirPagamento leaves when no renewal is found yet.
        recado.value?.let { Linha(it) }
        ContatoDaRevenda(familia, contato, linkWhats)
        BotaoCelAviso("Voltar", voltar, estilo = EstiloCel.PEQUENO)
    }
}
