package com.brirotor.iptv.nav

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.brirotor.iptv.canal.TelasDoCanal
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Listas
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.telas.vencimento.PerguntaNotificacao
import com.brirotor.iptv.vencimento.AlarmeVencimento
import com.brirotor.iptv.vencimento.AvisoVencimento
import com.brirotor.iptv.vencimento.ConfigDaSessao
import com.brirotor.iptv.vencimento.ConfigVencimento
import com.brirotor.iptv.vencimento.MemoriaVencimento
import com.brirotor.iptv.vencimento.RegrasVencimento

/**
 * Segura o estado do aviso e do convite de notificação, **para a conta logada**.
 */
@Composable
fun vencimentoNaTela(
    familia: Familia,
    conta: Conta,
    tela: Tela,
): VencimentoNaTela {
    val ctx = LocalContext.current
    val memoria = remember { MemoriaVencimento(PrefsArmazem(ctx)) }
    val lida by SessaoVencimento.lida.collectAsState()
    val fechado by SessaoVencimento.fechado.adiado.collectAsState()
    val voltas by SessaoVencimento.voltas.collectAsState()
    val pergunta = remember { mutableStateOf(false) }

    // Refaz a busca quando a conta muda ou quando as `voltas` da sessão pedem de novo.
    val carga by produceState<CargaVencimento?>(null, conta, voltas) {
        // The previous value goes into the search, so a new load can reuse or keep the earlier
        // result while the session asks again.
        value = RegrasVencimentoNaTela.cargaDepoisDaBusca(conta, ConfigDaSessao.de(conta), value)
    }
    // Descarta a carga e a leitura que sejam de outra conta.
    val depuradores = carga?.takeIf { Listas.mesma(it.conta, conta) }
    // lida is shared by the whole session and may still hold another account's reading.
    val info = lida?.takeIf { Listas.mesma(it.first, conta) }?.second

    // O aviso é calculado na hora da composição, não guardado num estado à parte.
    val aviso = if (RegrasVencimentoNaTela.podeAvisar(tela, fechado) && depuradores != null
        && info != null
    ) {
        // The notice exists only when podeAvisar allows the screen, the load and the reading
        // belong to this account, and deveMostrar accepts the popup day stored for this account.
        RegrasVencimento.aviso(info, conta.usuario, depuradores.vencimento, System.currentTimeMillis())
            ?.takeIf { RegrasVencimento.deveMostrar(depuradores.vencimento, memoria.diaPopup(conta), it.hoje, false) }
    } else null

    return VencimentoNaTela(
        aviso = aviso,
        revenda = depuradores?.revenda,
        config = depuradores?.vencimento,
        tela = tela,
        pergunta = pergunta,
    )
}

/**
 * Monta o popup e, depois dele, pergunta sobre a notificação e arma o alarme.
 */
@Composable
fun PopupVencimentoNoApp(v: VencimentoNaTela, familia: Familia, conta: Conta, ir: (Tela) -> Unit) {
    val ctx = LocalContext.current
    val memoria = remember { MemoriaVencimento(PrefsArmazem(ctx)) }
    // Whether the permission is granted or refused, the alarm is armed, so refusing only affects
    // whether notifications can be posted, not whether the alarm exists.
    val pedirPermissao = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // Com ou sem a permissão, o alarme é armado.
        AlarmeVencimento.armar(ctx)
    }
    val popup = v.aviso
    // The popup takes priority: the notification question shows only when there is no notice.
    if (popup != null) {
        TelasDoCanal.PopupVencimento(
            familia = familia,
            aviso = popup,
            revenda = v.revenda,
            conta = conta,
            aoFechar = {
                // Lembra o popup de hoje para esta conta e adia o aviso na sessão.
                memoria.marcarPopup(conta, popup.hoje)
                SessaoVencimento.fechado.adiar()
                // Pergunta sobre a notificação só quando a regra manda.
                if (RegrasVencimentoNaTela.perguntarNotificacao(familia, v.config?.notificar, memoria.querNotificacao)) {
                    // The question appears on a later composition, once aviso has become null
                    // after adiar().
                    v.perguntar(true)
                }
            },
            ir = ir,
        )
    } else if (v.perguntando) {
        PerguntaNotificacao(
            familia = familia,
            dias = v.config?.dias ?: 3,
            aoSim = {
                memoria.querNotificacao = true
                v.perguntar(false)
                val semPermissao = Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                    ctx, android.Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
                if (semPermissao) pedirPermissao.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                else AlarmeVencimento.armar(ctx)
            },
            aoNao = {
                memoria.querNotificacao = false
                v.perguntar(false)
                AlarmeVencimento.armar(ctx)
            },
        )
    }
}

/** Guarda a cópia do vencimento no aparelho enquanto o app está aberto. */
@Composable
fun VigiaVencimento(familia: Familia, conta: Conta, config: ConfigVencimento?) {
    val ctx = LocalContext.current
    val lida by SessaoVencimento.lida.collectAsState()
    LaunchedEffect(lida, config) {
        val info = lida?.takeIf { Listas.mesma(it.first, conta) }?.second
        // On TV the copy of the expiry date is never saved on the device.
        if (info != null && config != null && familia != Familia.TV) {
            AlarmeVencimento.guardar(ctx, conta, info, config)
        }
    }
}

/**
 * Abre a tela pedida quando a notificação de vencimento é tocada, marcando o popup de hoje.
 */
@Composable
fun PedidoDeAberturaNoApp(conta: Conta, ir: (Tela) -> Unit) {
    val ctx = LocalContext.current
    val pedido by PedidoDeAbertura.pedido.collectAsState()
    // The effect only restarts when pedido changes, so the latest ir is read here rather than one
    // captured on an earlier composition.
    val irAgora by rememberUpdatedState(ir)
    LaunchedEffect(pedido) {
        if (pedido == null) return@LaunchedEffect
        // consumir() can return null even when pedido was not null, so the tab opens only once per
        // request, even if the effect runs again with the same value.
        val chave = PedidoDeAbertura.consumir() ?: return@LaunchedEffect
        // The popup is marked for today's day in Brasília time, the same value RegrasVencimento
        // uses for hoje, so the popup does not reappear after the notification has been tapped.
        MemoriaVencimento(PrefsArmazem(ctx)).marcarPopup(conta, RegrasVencimento.diaBrasilia(System.currentTimeMillis()))
        SessaoVencimento.fechado.adiar()
        irAgora(Tela.Extra(chave))
    }
}
