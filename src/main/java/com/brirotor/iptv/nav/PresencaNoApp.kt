/*
 * Keeps this device's presence for a profile in step with the UI. PresencaNoApp forwards presence
 * requests into a one-slot channel and runs a CicloPresenca, which uses esperar between renewals.
 * The cycle reads the current player state and the latest callbacks through updated state.
 * PerfisComPresenca wraps the profile chooser: it refreshes the in-use map, blocks double picks,
 * and shows the in-use dialog and taken warning held in EstadoPresenca.
 */
package com.brirotor.iptv.nav

import android.os.SystemClock
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.RegraPresenca
import com.brirotor.iptv.dados.TipoAparelho
import com.brirotor.iptv.telas.AvisoPerfilTomado
import com.brirotor.iptv.telas.DialogoPerfilEmUso
import com.brirotor.iptv.telas.seloEmUso
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A presença do perfil neste aparelho enquanto o app está aberto: entra (ou, se a escolha do
 * perfil já entrou, começa esperando), renova no ritmo de [RegraPresenca.intervalo] ou quando
 * [Presenca.conferirLogo] pede, avisa [aoOcupado] / [aoTomado] e libera a vaga ao sair.
 */
@Composable
fun PresencaNoApp(perfil: PerfilLocal, tela: Tela, aoOcupado: (TipoAparelho) -> Unit, aoTomado: () -> Unit) {
    val ctx = LocalContext.current
    // rememberUpdatedState lets the long-running cycle read the current screen without restarting
    // when tela changes.
    val emPlayer = rememberUpdatedState(tela is Tela.Player || tela is Tela.PlayerSerie)
    // The callbacks go through updated state for the same reason: the cycle keeps running and
    // always calls the newest ones.
    val ocupado = rememberUpdatedState(aoOcupado)
    val perder = rememberUpdatedState(aoTomado)
    // With capacity 1, one pending request is kept and extra ones are dropped by trySend. That
    // single request is enough to wake esperar once.
    val pedido = remember { Channel<Unit>(1) }
    // Keyed on Unit, so the forwarding keeps running across profile changes.
    LaunchedEffect(Unit, block = RepassarPedidosPresenca(pedido))
    // Keyed on perfil.id, so switching profiles cancels the old cycle and starts over with a fresh
    // entry check.
    LaunchedEffect(perfil.id) {
        val jaEntrou = Presenca.consumirEntrada(perfil.id)
        // If the chooser already entered, ultima starts at the current elapsed time; otherwise it
        // starts as null.
        val ultima = AtomicReference<Long?>(if (jaEntrou) SystemClock.elapsedRealtime() else null)
        // Invoked with the effect's own scope, so it stops when the effect is cancelled.
        CicloPresenca(
            ctx, AtomicReference(jaEntrou), AtomicReference(jaEntrou), perfil, ultima, emPlayer, pedido, ocupado, perder,
        )(this)
    }
}

/** Espera o intervalo da presença ou um pedido, e nunca menos que a folga desde a última. */
internal suspend fun esperar(ultima: AtomicReference<Long?>, emPlayer: State<Boolean>, pedido: Channel<Unit>) {
    // A request ends the wait early. The result is discarded, so a timeout and a request lead to
    // the same next step.
    withTimeoutOrNull(RegraPresenca.intervalo(emPlayer.value)) { pedido.receive() }
    // A null ultima is passed to folga as 0L.
    delay(RegraPresenca.folga(ultima.get() ?: 0L, SystemClock.elapsedRealtime()))
}

/**
 * A escolha de perfil com a presença: a lista dos perfis em uso renovada a cada 15 s, a conferência
 * antes de entrar, o diálogo de perfil em uso e o aviso de perfil tomado.
 */
@Composable
fun PerfisComPresenca(
    familia: Familia,
    estado: EstadoPresenca,
    aoEscolher: (PerfilLocal) -> Unit,
    conteudo: @Composable (emUso: Map<String, String>, escolher: (PerfilLocal) -> Unit) -> Unit,
) {
    val ctx = LocalContext.current
    // Picks and forced entries run in this scope, so they are cancelled if the chooser leaves
    // composition.
    val escopo = rememberCoroutineScope()
    val lista = remember { mutableStateOf<Map<String, TipoAparelho>>(emptyMap()) }
    // While true, further picks are ignored; the flag is handed to the launched check together
    // with lista.
    val escolhendo = remember { mutableStateOf(false) }
    // The map starts empty and is filled by the renewal loop's first fetch right away.
    LaunchedEffect(Unit, block = RenovarPerfisEmUso(ctx, lista))
    DisposableEffect(Unit) { LimparAvisoTomado(estado) }
    val escolher: (PerfilLocal) -> Unit = { p ->
        if (!escolhendo.value) {
            escolhendo.value = true
            escopo.launch(block = ConferirPresencaAoEscolher(p, aoEscolher, estado, ctx, lista, escolhendo))
        }
    }
    // The keys stay the same; each device type becomes its badge text through seloEmUso.
    val emUso = lista.value.mapValues { seloEmUso(it.value) }
    // Box stacks its children, so the dialog and the warning draw over the content.
    Box(Modifier.fillMaxSize()) {
        conteudo(emUso, escolher)
        // The dialog holds a profile and a device type. Choosing another only closes it, while
        // using it anyway closes it and launches UsarPerfilMesmoAssim.
        estado.dialogo?.let { (p, tipo) ->
            DialogoPerfilEmUso(
                familia, tipo,
                aoEscolherOutro = { estado.dialogo = null },
                aoUsarMesmoAssim = {
                    estado.dialogo = null
                    escopo.launch(block = UsarPerfilMesmoAssim(p, aoEscolher, ctx))
                },
            )
        }
        // Drawn last, so the warning sits above the content, pinned to the top centre.
        if (estado.avisoTomado) AvisoPerfilTomado(familia, Modifier.align(Alignment.TopCenter).padding(top = 24.dp))
    }
}
