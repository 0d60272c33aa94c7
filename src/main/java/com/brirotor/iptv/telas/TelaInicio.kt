package com.brirotor.iptv.telas

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.CarrosselDestaque
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.dados.DestaqueDaSessao
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.telas.comum.CartaoStreaming
import com.brirotor.iptv.telas.pecas.paradasDestaque
import com.brirotor.iptv.tema.Cor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TelaInicio(
    familia: Familia,
    xtream: Profile,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
) {
    // Survives recreation, but only changes through the reload action; bumping it restarts the
    // loading effect.
    val recarga = rememberSaveable { mutableIntStateOf(0) }
    val cartoesEstado = rememberNaTela("cartoes") {
        mutableStateOf<List<CartaoStreaming>?>(null)
    }
    var cartoes by cartoesEstado
    val novosEstado = rememberNaTela("novos") { mutableStateOf<List<Item>?>(null) }
    var novos by novosEstado
    val seriesEstado = rememberNaTela("series") { mutableStateOf<List<Item>?>(null) }
    var series by seriesEstado
    var destaque by rememberNaTela("destaque") { mutableStateOf<Destaque?>(null) }
    LaunchedEffect(recarga.intValue) {
        coroutineScope(TelaInicioTelaInicioClosure1x1x1(cartoesEstado, xtream, novosEstado, seriesEstado))
    }

    val giroDestaque = remember { mutableIntStateOf(0) }
    val escolha =
        remember(novos, giroDestaque.intValue) {
            // The session key joins host and user, so each account keeps its own highlight choice.
            novos?.let { DestaqueDaSessao.previa("${xtream.host}|${xtream.user}", it) }
        }
    val alvo = escolha?.item
    val roda = remember(novos) { CarrosselDestaque.roda(novos.orEmpty()) }
    val focoNoAssistir = remember { mutableStateOf(false) }

    LaunchedEffect(novos, giroDestaque.intValue) {
        val atual = escolha ?: return@LaunchedEffect
        val proximo =
            CarrosselDestaque.proximo(CarrosselDestaque.roda(novos.orEmpty()), atual.item)
                ?: return@LaunchedEffect

        // Runs in parallel with the wait below, so work for the next item can proceed while the
        // timer counts.
        launch(block = TelaInicioTelaInicioClosure2x1x1(xtream, proximo))

        // Confere a cada 250 ms se já é hora de girar para o próximo destaque.
        val iniciado = SystemClock.uptimeMillis()
        while (
            !CarrosselDestaque.hora(
                SystemClock.uptimeMillis(),
                iniciado,
                focoNoAssistir.value,
            )
        ) {
            delay(250)
        }

        // Pins the next item as the session highlight before bumping the counter, so the
        // recomputed choice lands on it instead of starting over.
        DestaqueDaSessao.fixar(atual.copy(item = proximo))
        // Changing the counter restarts this effect and recomputes the choice, which is what keeps
        // the carousel turning.
        giroDestaque.intValue += 1
    }

    LaunchedEffect(escolha) {
        // Runs on every change of choice, including null, so the session highlight always follows
        // what is on screen.
        DestaqueDaSessao.fixar(escolha)
        val item = alvo ?: return@LaunchedEffect
        // Skips the load when the current highlight already belongs to this item, so returning to
        // the screen does not fetch it again.
        if (destaque?.item == item) return@LaunchedEffect

        destaque = CatalogoDestaque.carregar(xtream, item)
    }

    // Clears the cache and every list before bumping the counter, so the reload effect refetches
    // everything instead of reusing stale data.
    val recarregar = {
        Cache.clear()
        cartoes = null
        novos = null
        series = null
        destaque = null
        recarga.intValue += 1
    }

    // Usa o destaque carregado só se for do alvo atual; senão, um provisório do alvo.
    val provisorio =
        destaque?.takeIf { it.item == alvo } ?: alvo?.let(CatalogoDestaque::provisorio)
    // Passes the wheel size and the target's position so the layouts can show where the carousel
    // stands.
    val estado = EstadoInicio(cartoes, novos, series, provisorio, roda.size, CarrosselDestaque.posicao(roda, alvo))

    when (familia) {
        Familia.TV ->
            InicioTv(
                estado,
                perfil,
                ir,
                recarregar,
                aoTrocarPerfil,
            ) { focoNoAssistir.value = it }
        Familia.CEL_EM_PE -> InicioEmPe(estado, perfil, ir, recarregar, aoTrocarPerfil)
        Familia.CEL_DEITADO -> InicioDeitado(estado, perfil, ir, recarregar, aoTrocarPerfil)
    }
}

private val BrilhoInicio = paradasDestaque(Cor.fundo, 0.55f, 0.8f)
