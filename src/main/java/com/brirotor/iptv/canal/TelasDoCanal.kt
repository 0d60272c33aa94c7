/*
 * Renders the reseller's renewal screens: the expiry popup, the screen for an expired list, and
 * the extra screens keyed "renovar" and "contato". Each one reads the channel block of the
 * reseller config with LeitorRenovacao and builds the contact with ContatoRevenda. Each one then
 * decides whether to offer a direct renewal, which is withheld for test accounts and for CONTATO
 * mode. The popup receives the config from its caller, while ListaVencida and Extra load it
 * through cargaDaConfig and show Carregando until it arrives. Every renew action navigates to
 * Tela.Extra(RENOVAR), and Extra routes that key by mode to the link page, the in-app flow or the
 * WhatsApp contact.
 */
package com.brirotor.iptv.canal

import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.nav.Aparelho
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.SessaoVencimento
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.renovacao.ContatoRevenda
import com.brirotor.iptv.renovacao.FluxoRenovacao
import com.brirotor.iptv.renovacao.LeitorRenovacao
import com.brirotor.iptv.renovacao.LinksRenovacao
import com.brirotor.iptv.renovacao.ModoRenovar
import com.brirotor.iptv.renovacao.PaginaDoLink
import com.brirotor.iptv.renovacao.PopupRenovacao
import com.brirotor.iptv.renovacao.TelaFaleComRevenda
import com.brirotor.iptv.renovacao.TelaVencidaRenovar
import com.brirotor.iptv.telas.comum.Assinatura
import com.brirotor.iptv.telas.vencimento.ColunaCel
import com.brirotor.iptv.telas.vencimento.TelaTv
import com.brirotor.iptv.vencimento.AvisoVencimento
import com.brirotor.iptv.vencimento.ConfigDaSessao
import com.brirotor.iptv.vencimento.RegrasVencimento

/**
 * Telas do canal de renovação da revenda: popup de vencimento, lista vencida e as telas extras
 * ("renovar" e "contato"). O modo de renovação vem do bloco do canal na config da revenda.
 */
internal object TelasDoCanal {

    const val CONTATO = "contato"
    const val RENOVAR = "renovar"

    /**
     * True only for the two keys that Extra handles; any other string, including one that differs
     * only in case, returns false.
     */
    fun existe(chave: String): Boolean = chave == RENOVAR || chave == CONTATO

    /** Chave extra aberta quando o app vem pela notificação. */
    val abrirPelaNotificacao: String = RENOVAR

    /** Config da revenda já carregada para a conta. */
    private class Carga(val revenda: ConfigRevenda?)

    /**
     * Returns null only while there is no cached config for the account slug and the first load
     * has not finished. On a cache hit, the first frame already has a Carga, so no loading screen
     * flashes. Carga wraps a nullable ConfigRevenda, so "loaded, but with no config" stays
     * distinct from "not loaded yet".
     */
    @Composable
    private fun cargaDaConfig(conta: Conta): Carga? {
        val guardada = ConfigDaSessao.emCache(ContaXtream.slug(conta))
        val voltas by SessaoVencimento.voltas.collectAsState()
        /**
         * Captured once on first composition with no keys, so a later change in
         * SessaoVencimento.voltas makes the two values differ and forces a reload.
         */
        val voltasAoAbrir = remember { voltas }
        /**
         * Keyed on conta and voltas, so the producer restarts when either one changes; guardada is
         * only the starting value.
         */
        val carga by produceState<Carga?>(guardada?.let { Carga(it) }, conta, voltas) {
            // Lê a config (do cache ou do painel) quando ainda não há ou quando a sessão deu outra volta.
            if (value == null || voltas != voltasAoAbrir) {
                value = Carga(ConfigDaSessao.de(conta))
            }
        }
        return carga
    }

    @Composable
    fun PopupVencimento(
        familia: Familia,
        aviso: AvisoVencimento,
        revenda: ConfigRevenda?,
        conta: Conta,
        aoFechar: () -> Unit,
        ir: (Tela) -> Unit,
    ) {
        val ctx = LocalContext.current
        // Read once per composition and reused across recompositions, since the device data does
        // not change while the popup is shown.
        val mac = remember { Aparelho.dados(ctx).mac }
        val cfg = remember(revenda) { LeitorRenovacao.ler(revenda?.blocoDoCanal) }
        val contato = remember(revenda, cfg) {
            ContatoRevenda.de(revenda?.nome.orEmpty(), revenda?.whatsapp.orEmpty(), cfg)
        }
        // Renovar só aparece fora do teste e quando o canal não é só de contato.
        val podeRenovar = !aviso.teste && cfg.modo != ModoRenovar.CONTATO
        // A null renew callback tells PopupRenovacao to offer no renew option; the non-null
        // callback closes the popup before it navigates.
        PopupRenovacao(
            familia,
            aviso,
            cfg,
            contato,
            mac,
            if (podeRenovar) remember(aoFechar, ir) {
                { aoFechar(); ir(Tela.Extra(RENOVAR)) }
            } else null,
            aoFechar,
        )
    }

    @Composable
    fun ListaVencida(
        familia: Familia,
        conta: Conta,
        verificar: suspend () -> EstadoConta,
        aoRenovada: () -> Unit,
        aoTrocarDeLista: () -> Unit,
        ir: (Tela) -> Unit,
    ) {
        val ctx = LocalContext.current
        val mac = remember { Aparelho.dados(ctx).mac }
        // Renders the waiting screen and leaves early; its button still lets the user switch lists
        // while the config loads.
        val carga = cargaDaConfig(conta) ?: run {
            Carregando(familia, "Trocar de lista", aoTrocarDeLista)
            return
        }
        val revenda = carga.revenda
        val cfg = LeitorRenovacao.ler(revenda?.blocoDoCanal)
        val contato = ContatoRevenda.de(revenda?.nome.orEmpty(), revenda?.whatsapp.orEmpty(), cfg)
        val info = ContaXtream.ultima(conta)
        // Null when no last account info is stored or the info has no expiry date.
        val venceu = info?.venceEm?.let { Assinatura.data(it, RegrasVencimento.BRASILIA) }
        // With no stored info, info?.teste != true is true, so an unknown account counts as not a
        // test account. Only the CONTATO mode can then block renewal.
        val podeRenovar = info?.teste != true && cfg.modo != ModoRenovar.CONTATO
        val usuario = conta.usuario
        // Unlike the popup, there is nothing to close here, so the callback only navigates.
        val aoRenovar = if (podeRenovar) remember(ir) {
            { ir(Tela.Extra(RENOVAR)) }
        } else null
        TelaVencidaRenovar(familia, usuario, venceu, mac, cfg, contato,
            verificar, aoRenovada, aoTrocarDeLista, aoRenovar)
    }

    @Composable
    fun Extra(
        familia: Familia,
        chave: String,
        conta: Conta,
        voltar: () -> Unit,
        aoReconectar: (Conta) -> Unit,
    ) {
        val ctx = LocalContext.current
        val mac = remember { Aparelho.dados(ctx).mac }
        val carga = cargaDaConfig(conta) ?: run {
            Carregando(familia, "Voltar", voltar)
            return
        }
        val cfg = LeitorRenovacao.ler(carga.revenda?.blocoDoCanal)
        val contato = ContatoRevenda.de(carga.revenda?.nome.orEmpty(), carga.revenda?.whatsapp.orEmpty(), cfg)
        val info = ContaXtream.ultima(conta)
        val vence = info?.venceEm?.let { Assinatura.data(it, RegrasVencimento.BRASILIA) }
        // Built before the branch, because both contact screens and the link page use it.
        val linkWhats = LinksRenovacao.whatsapp(contato.whatsapp, cfg.mensagemWhatsapp, conta.usuario, vence, mac)
        // Contato pedido, conta de teste ou canal só de contato: não há renovação direta.
        val soContato = chave == CONTATO || info?.teste == true || cfg.modo == ModoRenovar.CONTATO
        val link = cfg.link

        // Branch order matters: soContato wins over any mode. For example, chave "renovar" with
        // mode LINK and teste true still shows the contact screen.
        when {
            soContato -> TelaFaleComRevenda(
                familia,
                contato,
                linkWhats,
                "A revenda renova para você pelo WhatsApp.",
                null,
                voltar,
            )

            // A LINK mode with a null link falls through to the contact screen.
            cfg.modo == ModoRenovar.LINK && link != null -> PaginaDoLink(
                familia,
                conta,
                link,
                contato,
                linkWhats,
                voltar,
                aoReconectar,
            )

            // The APP flow needs a non-null reseller config; if the load ended with null, the else
            // branch shows the contact screen instead.
            cfg.modo == ModoRenovar.APP && carga.revenda != null -> FluxoRenovacao(
                familia,
                conta,
                carga.revenda,
                cfg,
                contato,
                mac,
                voltar,
                aoReconectar,
            )

            else -> TelaFaleComRevenda(
                familia,
                contato,
                linkWhats,
                "A revenda renova para você pelo WhatsApp.",
                null,
                voltar,
            )
        }
    }

    /** Tela de espera enquanto a config da revenda não chega; na TV o foco vai no botão. */
    @Composable
    private fun Carregando(familia: Familia, botao: String, aoClicar: () -> Unit) {
        // On TV, focus is placed on the button so that a remote can trigger it without moving the
        // pointer.
        if (familia == Familia.TV) {
            val foco = remember { FocusRequester() }
            TelaTv {
                CircularProgressIndicator()
                Button(onClick = aoClicar, modifier = Modifier.focusRequester(foco)) {
                    Text(botao)
                }
                // Keyed on the remembered requester, so focus is requested once after composition
                // and not on every recomposition.
                LaunchedEffect(foco) { foco.requestFocus() }
            }
        } else {
            // The boolean passed to ColunaCel is true only for the CEL_DEITADO family.
            ColunaCel(familia == Familia.CEL_DEITADO) {
                CircularProgressIndicator()
                Button(onClick = aoClicar) {
                    Text(botao)
                }
            }
        }
    }
}
