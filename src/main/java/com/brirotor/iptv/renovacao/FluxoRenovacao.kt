package com.brirotor.iptv.renovacao

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.dados.InfoConta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.telas.comum.Assinatura
import com.brirotor.iptv.telas.vencimento.ColunaCel
import com.brirotor.iptv.telas.vencimento.TelaTv
import com.brirotor.iptv.vencimento.ConfigDaSessao
import com.brirotor.iptv.vencimento.RegrasVencimento

/**
 * A renovação de uma conta, uma etapa por vez, conduzida pelo [MotorRenovacao]:
 *
 * - **PIX** — escolha de plano → CPF → Pix → liberando → conta renovada.
 * - **Página** — o pagamento segue por um link; "Já paguei" volta a verificar no painel.
 * - **WhatsApp** — sem planos disponíveis: a revenda renova pelo WhatsApp.
 *
 * @param revenda a configuração da revenda, usada para achar o dns da conta.
 * @param voltar fecha o fluxo quando não há etapa anterior.
 * @param aoReconectar recebe a conta quando o usuário continua depois da liberação.
 */
@Composable
fun FluxoRenovacao(
    familia: Familia,
    conta: Conta,
    revenda: ConfigRevenda,
    cfg: ConfigRenovacao,
    contato: ContatoRevenda,
    mac: String,
    voltar: () -> Unit,
    aoReconectar: (Conta) -> Unit,
) {
    // Read once per account from the last known data; it may be null, and every use below
    // tolerates that.
    val info = remember(conta) { ContaXtream.ultima(conta) }
    val venceTxt = info?.venceEm?.let { Assinatura.data(it, RegrasVencimento.BRASILIA) }
    // The WhatsApp link is built up front because both the early exit and several steps reuse it.
    val link = LinksRenovacao.whatsapp(contato.whatsapp, cfg.mensagemWhatsapp, conta.usuario, venceTxt, mac)

    // Sem slug ou dnsId não há como pedir os planos ao painel: a revenda renova pelo WhatsApp.
    val slug = ContaXtream.slug(conta)
    val dnsId = ConfigDaSessao.dnsId(revenda, conta.host)
    // This check runs before the engine is built, so the engine is only ever created with a
    // non-null slug and dnsId.
    if (slug == null || dnsId == null) {
        TelaFaleComRevenda(
            familia,
            contato,
            link,
            "Não conseguimos abrir os planos desta lista agora. A revenda renova para você pelo WhatsApp.",
            null,
            voltar,
        )
        // Leaving here means no engine and no step collection exist for this account.
        return
    }

    val escopo = rememberCoroutineScope()
    // Keyed on the account only: recompositions keep the same engine and its step, and a different
    // account starts a fresh one.
    val motor = remember(conta) {
        MotorRenovacao(
            fonte = PainelRenovacaoHttp("https://renovacao.example"),
            pedido = PedidoRenovacao(
                slug,
                mac,
                conta.usuario,
                RegrasPix.prova(conta.usuario, conta.senha),
                dnsId,
            ),
            antes = info,
            conferirLista = { ContaXtream.verificar(conta) },
            escopo = escopo,
            tv = familia == Familia.TV,
            mono = { SystemClock.elapsedRealtime() },
        )
    }
    // The engine opens when it enters the composition and closes when it leaves or is replaced by
    // a new account's engine.
    DisposableEffect(motor) {
        motor.abrir()
        PararMotorRenovacao(motor)
    }
    val passo by motor.passo.collectAsState()
    // "Falar com a revenda" abre um aviso por cima da etapa — ao sair dele, o pagamento volta
    // exatamente de onde estava (o plano, o CPF ou o Pix, com o contador correndo).
    var falando by remember { mutableStateOf(false) }

    // The notice replaces the screen without touching the engine, so the current step keeps its
    // state underneath and returns unchanged.
    if (falando) {
        // Registered after the flow's own back handler is skipped, so back here only closes the
        // notice and never moves the engine a step back.
        BackHandler { falando = false }
        TelaFaleComRevenda(
            familia,
            contato,
            link,
            "A revenda renova para você pelo WhatsApp.",
            null,
            { falando = false },
        )
        // Returning early also skips registering the step-level back handler below while the
        // notice is open.
        return
    }

    // Voltar pelo remoto/celular: etapa anterior enquanto houver; senão, fecha o fluxo.
    BackHandler { if (!motor.voltar()) voltar() }
    // O "Continuar" entrega a conta a aoReconectar.
    val seguir = { aoReconectar(conta) }

    // Bound to a local so the smart cast to each step type holds inside its branch.
    when (val p = passo) {
        Passo.Abrindo -> {
            if (familia == Familia.TV) TelaTv { Carregando("Abrindo a renovação") }
            else ColunaCel(deitado = familia == Familia.CEL_DEITADO) {
                Carregando("Abrindo a renovação")
            }
        }
        is Passo.SemPlanos -> TelaFaleComRevenda(
            familia, contato, link, p.recado, motor::abrir, voltar,
        )
        is Passo.Escolher -> TelaPlanos(
            familia = familia,
            estado = p,
            usuario = conta.usuario,
            venceTxt = venceTxt,
            contaTxt = faltaDaLista(info),
            contato = contato,
            linkWhats = link,
            escolher = motor::escolher,
            avancar = { motor.gerar() },
            voltar = voltar,
        )
        is Passo.Cpf -> TelaCpf(
            familia = familia,
            estado = p,
            avancar = { motor.gerar(it) },
            outroPlano = motor::trocarPlano,
            voltar = { motor.voltar() },
        )
        is Passo.Pix -> TelaPix(
            familia = familia,
            estado = p,
            agora = { SystemClock.elapsedRealtime() },
            jaPaguei = motor::jaPaguei,
            outroPlano = motor::trocarPlano,
            falarComRevenda = { falando = true },
            voltar = { motor.voltar() },
        )
        is Passo.Pagina -> TelaPagina(
            familia = familia,
            link = p.link,
            resumo = p.plano?.let { ResumoPlano(it.nome, RegrasPix.reais(it.valorAPagar), it.novaValidade) },
            temCheckout = p.checkout != null,
            verificando = p.verificando,
            recado = p.recado,
            jaPaguei = motor::jaPaguei,
            outroPlano = motor::trocarPlano,
            falarComRevenda = { falando = true },
            voltar = { motor.voltar() },
        )
        is Passo.Venceu -> TelaVenceu(
            familia = familia,
            estado = p,
            avancar = { motor.gerar() },
            jaPaguei = motor::jaPaguei,
            outroPlano = motor::trocarPlano,
            voltar = { motor.voltar() },
        )
        is Passo.Liberando -> TelaLiberando(familia, p, contato, link, motor::verificarAgora, seguir)
        is Passo.Renovada -> TelaPronto(
            familia = familia,
            usuario = conta.usuario,
            venceTxt = Assinatura.data(p.novaValidade, RegrasVencimento.BRASILIA),
            // Qual plano foi pago e com que recibo, quando o valor pago é conhecido.
            pago = p.plano?.takeIf { p.valorPago != null }?.let {
                // The double-bang is backed by the takeIf above, which only lets the plan through
                // when the paid amount is non-null.
                ResumoPago(
                    plano = it.nome,
                    valor = RegrasPix.reais(p.valorPago!!),
                    pagoEm = RegrasPix.dataHora(p.pagoEm ?: System.currentTimeMillis()),
                )
            },
            continuar = seguir,
        )
    }
}

/**
 * Quanto falta para a lista vencer; status "expired" ou data já passada dá "venceu".
 * Sem data de vencimento, null.
 */
private fun faltaDaLista(info: InfoConta?): String? {
    // Without an expiry date there is nothing to count down, so the label is omitted; a null info
    // gives null too.
    val vence = info?.venceEm ?: return null
    // The server's "now" is preferred so a wrong device clock does not shift the countdown; the
    // device clock is only the fallback.
    val agora = info.agoraServidor ?: System.currentTimeMillis()
    // An "expired" status wins even when the date is still ahead, and a date equal to now already
    // counts as expired.
    if (info.status.equals("expired", ignoreCase = true) || vence <= agora) return "venceu"
    // Days are counted in the Brasília zone, the same one used to print the expiry date, so the
    // count and the shown date agree.
    val dias = Assinatura.diasAte(vence, agora, RegrasVencimento.BRASILIA)
    return when (dias) {
        0L -> "vence hoje"
        1L -> "falta 1 dia"
        else -> "faltam $dias dias"
    }
}
