/*
 * Wires the in-app settings, saved-lists, adult-PIN and notice screens, plus a background watcher,
 * to stored preferences, account checks and update state. Each screen reads its preferences once
 * into remembered Compose state. Its action lambdas then write the preference and that state
 * together, so the UI redraws without rereading storage. VigiaDoApp counts returns from the
 * background through lifecycle ON_START events, and that count re-keys the account check. A check
 * result updates the saved list's validity and can open a notice through the latest `ir`. Update
 * state from Atualizacoes feeds the settings data, the update notice and the popup, and each of
 * these needs an Activity to install.
 */
package com.brirotor.iptv.nav

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.NavMemo
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.R
import com.brirotor.iptv.Store
import com.brirotor.iptv.atualizacao.Atualizacoes
import com.brirotor.iptv.atualizacao.Canal
import com.brirotor.iptv.atualizacao.RegrasAtualizacao
import com.brirotor.iptv.canal.TelasDoCanal
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Decodificador
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.Listas
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.conta.PrefsPlayer
import com.brirotor.iptv.conta.TamanhoBuffer
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.desempenho.Desempenho
import com.brirotor.iptv.distribuicao.RegrasCanal
import com.brirotor.iptv.player.UltimoVideo
import com.brirotor.iptv.rede.DnsEkko
import com.brirotor.iptv.tema.TemaV2
import com.brirotor.iptv.telas.AcoesConfig
import com.brirotor.iptv.telas.DadosConfig
import com.brirotor.iptv.telas.DadosEntrar
import com.brirotor.iptv.telas.PopupAtualizacao
import com.brirotor.iptv.telas.TelaAtualizacao
import com.brirotor.iptv.telas.TelaConfig
import com.brirotor.iptv.telas.TelaMinhasListas
import com.brirotor.iptv.telas.TelaSemConexao
import com.brirotor.iptv.telas.TelaSenhaAdulto
import com.brirotor.iptv.telas.comum.Assinatura
import com.brirotor.iptv.telas.comum.AvisosApp
import com.brirotor.iptv.telas.comum.InfoTecnica
import com.brirotor.iptv.telas.comum.MenuAjustes
import com.brirotor.iptv.telas.comum.MenuTopo
import com.brirotor.iptv.telas.comum.ResumoAssinatura
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import com.brirotor.iptv.conexao.redeDisponivel
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Para onde ir depois de conferir a conta ao entrar.
 */
internal fun rotaAposConectar(reconectando: Boolean, s: Situacao): Rota =
    if (reconectando && s.qtdPerfis > 0 && (s.ehTv || s.formato != null)) {
        // Reconexão com perfis e formato já definidos (ou TV): volta ao Início.
        Rota.Inicio
    } else {
        // Reaching Inicio directly needs all three conditions: reconnecting, at least one profile,
        // and either a TV or a chosen format. A reconnecting phone with 2 profiles but a null
        // formato still falls through to Fluxo.aposConectar, as does every first connection.
        Fluxo.aposConectar(s)
    }

/**
 * Verdadeiro quando a última verificação da conta foi recusada.
 */
internal fun recusouNaVolta(ultimo: EstadoConta?): Boolean = ultimo == EstadoConta.Recusada

/**
 * A tela de Ajustes dentro do app.
 */
@Composable
internal fun ConfigNoApp(
    familia: Familia,
    conta: Conta, perfil: PerfilLocal, ir: (Tela) -> Unit, voltar: () -> Unit, aoSair: () -> Unit,
    aoTrocarPerfil: () -> Unit, aoReconectar: (Conta) -> Unit, aoMudarFormato: (Formato) -> Unit,
) {
    val ctx = LocalContext.current
    // Remembered without keys, so one store instance lives as long as this screen, and both
    // PrefsApp and PrefsPlayer below read and write through it.
    val armazem = remember { PrefsArmazem(ctx) }
    val prefs = remember { PrefsApp(armazem) }
    val prefsPlayer = remember { PrefsPlayer(armazem) }
    val aparelho = remember { Aparelho.dados(ctx) }
    val atualizador = remember { Atualizacoes.de(ctx) }
    val estadoAtualizacao by atualizador.estado.collectAsState()

    // These values are seeded from preferences only on first composition, and from then on only
    // the action lambdas change them.
    var escala by remember { mutableStateOf(prefs.escala) }
    var formato by remember { mutableStateOf(prefs.formato) }
    var decodificador by remember { mutableStateOf(prefsPlayer.decodificador) }
    var buffer by remember { mutableStateOf(prefsPlayer.buffer) }
    // Read once from DnsEkko; it changes only through aoMudarDns, which updates DnsEkko and this
    // state together.
    var dnsSeguro by remember { mutableStateOf(DnsEkko.ligado) }
    var senha by remember { mutableStateOf(Store.adultPinGravado(ctx)) }

    // Começa pelo último resumo guardado da conta; a verificação o substitui ao responder.
    var info by remember(conta) { mutableStateOf(ContaXtream.ultima(conta)) }
    // Keyed on the account, so switching accounts clears a failure left from the previous one.
    var falha by remember(conta) { mutableStateOf<EstadoConta?>(null) }
    // Restarts when the account changes; if the screen leaves before verificar returns, the
    // coroutine is cancelled and info keeps the cached summary.
    LaunchedEffect(conta) {
        when (val e = ContaXtream.verificar(conta)) {
            is EstadoConta.Ok -> { info = e.info; falha = null }
            is EstadoConta.Vencida -> { info = e.info; falha = null }
            // No connection keeps whatever info is cached, so the subscription summary can still
            // show the last known data.
            EstadoConta.SemConexao -> falha = e
            // A refused account drops the cached info so a stale subscription is not shown
            // alongside the refusal.
            EstadoConta.Recusada -> { info = null; falha = e }
        }
    }

    // The third flag is true only when offline with no cached info, and the fourth only when the
    // account was refused; offline with a cached summary passes false, so the summary is built
    // from the cache.
    val assinatura = Assinatura.resumo(
        info,
        System.currentTimeMillis(),
        falha == EstadoConta.SemConexao && info == null,
        falha == EstadoConta.Recusada,
    )
    // Rebuilt on every recomposition from the state above, so any setter that updates state is
    // reflected here.
    val dados = DadosConfig(
        perfilNome = perfil.nome,
        perfilIcone = perfil.icone,
        usuario = conta.usuario,
        provedor = conta.provedor,
        mac = aparelho.mac,
        versaoApp = "2.0.11",
        versaoNova = RegrasAtualizacao.versao(estadoAtualizacao)?.let {
            // Only the APK channel shows the new version's name; other channels get an empty name,
            // and when versao returns null this field stays null.
            if (atualizador.canal == Canal.APK) it.nome else ""
        },
        assinatura = assinatura,
        escala = escala,
        formato = formato,
        decodificador = decodificador,
        buffer = buffer,
        senhaAdulto = senha,
        infoTecnica = linhasTecnicas(conta, aparelho.mac, assinatura, decodificador, buffer),
        dnsSeguro = dnsSeguro,
    )
    // Setters write the preference first and then the mirrored state. Leaving a list removes every
    // saved list that Listas.mesma matches to this account and relocks the adult gate before
    // aoSair runs. Clearing history wipes progress, writes null to each of the profile's history
    // keys and forgets the live channel. Changing the PIN also relocks the gate, so the new PIN is
    // required next time.
    val acoes = AcoesConfig(
        aoMenu = { m -> ir(destinoDoMenu(m)) },
        aoTrocarPerfil = aoTrocarPerfil,
        aoAtualizarLista = { aoReconectar(conta) },
        aoMinhasListas = { ir(Tela.MinhasListas) },
        aoSairDaLista = {
            // Esquece as listas salvas que são desta mesma conta.
            val listas = Listas(armazem)
            listas.listar().filter { Listas.mesma(it.conta, conta) }
                .forEach { listas.remover(it.id) }
            AdultGate.unlocked = false
            aoSair()
        },
        aoLimparHistorico = {
            ProgressStore.clearAll(ctx)
            MenuAjustes.chavesHistorico(perfil.id).forEach { chave -> armazem.gravar(chave, null) }
            NavMemo.liveAtual = null
        },
        aoMudarEscala = { e -> prefs.escala = e; escala = e },
        aoMudarFormato = { f ->
            prefs.formato = f; formato = f
            aoMudarFormato(f)
        },
        aoMudarPlayer = { d, b ->
            prefsPlayer.decodificador = d; prefsPlayer.buffer = b
            decodificador = d; buffer = b
        },
        aoTrocarSenha = { nova ->
            Store.setAdultPin(ctx, nova); AdultGate.unlocked = false; senha = nova
        },
        aoAtualizarApp = {
            // Quando o canal permite, instala direto; senão abre o aviso de atualização.
            if (RegrasCanal.abreALojaParaAtualizar(atualizador.canal, Aparelho.ehTv(ctx))) {
                // When no Activity is found up the context chain, the tap does nothing.
                acharActivity(ctx)?.let { atualizador.atualizarAgora(it) }
            } else {
                // Any other channel opens the update notice, which AvisoNoApp shows in its
                // fallback branch because "atualizar" matches no named case.
                ir(Tela.Aviso("atualizar"))
            }
        },
        voltar = voltar,
        aoMudarLeve = { Desempenho.escolher(ctx, it) },
        aoMudarImagem = { Desempenho.escolherImagem(ctx, it) },
        aoMudarDns = { nos -> DnsEkko.escolher(ctx, nos); dnsSeguro = nos },
    )

    // TV gets a fixed 1280 width passed to the theme; other families pass null along with the
    // stored scale.
    TemaV2(escala, if (familia == Familia.TV) 1280 else null) {
        // On phones the settings content gets the bottom tab bar with the settings tab selected.
        TelaConfig(
            familia = familia,
            dados = dados,
            acoes = acoes,
            telefone = { conteudoConfig(ir) },
        )
    }
}

/**
 * A lista de contas salvas neste aparelho, com a opção de entrar por
 * uma delas ou por uma conta nova.
 */
@Composable
internal fun MinhasListasNoApp(
    familia: Familia,
    conta: Conta,
    voltar: () -> Unit,
    aoReconectar: (Conta) -> Unit,
) {
    val ctx = LocalContext.current
    // Remembered without keys, so the same Listas instance serves the initial listing and every
    // callback below.
    val listas = remember { Listas(PrefsArmazem(ctx)) }
    val aparelho = remember { Aparelho.dados(ctx) }
    // Lembra antes de listar: a conta atual já entra na lista.
    var todas by remember { listas.lembrar(conta); mutableStateOf(listas.listar()) }
    // Taken on each recomposition and passed as the reference time for the lists shown.
    val agora = System.currentTimeMillis()
    val entrar = DadosEntrar("".ifBlank { null }, aparelho.mac, aparelho.versao)

    // The reconnect and sign-in callbacks return null on success or a message to show on failure.
    // Reconnecting re-adds the saved credentials, turning a blank host into null. On success both
    // callbacks remember the new account before handing it to aoReconectar. Removing refreshes
    // todas from storage so the list redraws without the entry.
    TelaMinhasListas(
        familia = familia,
        listas = todas, conta = conta, agoraMillis = agora, entrar = entrar,
        aoReconectar = { salva ->
            ContaXtream.adicionar(
                salva.conta.provedor, salva.conta.usuario, salva.conta.senha, salva.conta.host.ifBlank { null },
            )
                .fold(
                    onSuccess = { nova ->
                        listas.lembrar(nova)
                        aoReconectar(nova)
                        null
                    },
                    onFailure = { e ->
                        ctx.getString(R.string.ajustes_nao_entrou_lista, e.message ?: ctx.getString(R.string.ajustes_erro))
                    },
                )
        },
        aoRemover = { salva -> listas.remover(salva.id); todas = listas.listar() },
        aoEntrarCom = { provedor, usuario, senha ->
            ContaXtream.adicionar(provedor, usuario, senha)
                .fold(
                    onSuccess = { nova ->
                        listas.lembrar(nova)
                        aoReconectar(nova)
                        null
                    },
                    onFailure = { e -> e.message ?: ctx.getString(R.string.ajustes_nao_entrou) },
                )
        },
        aoVoltar = voltar,
    )
}

/**
 * Pede o PIN dos 18+ e libera o conteúdo adulto ao confirmar.
 */
@Composable
internal fun SenhaAdultoNoApp(familia: Familia, voltar: () -> Unit) {
    val ctx = LocalContext.current
    // The stored PIN is read once when this screen is first composed.
    val gravada = remember { Store.adultPin(ctx) }
    // The gate is unlocked before voltar so the screen returned to already sees adult content as
    // released.
    TelaSenhaAdulto(
        familia = familia, senhaGravada = gravada,
        aoLiberar = { AdultGate.unlocked = true; voltar() },
    )
}

/** Os avisos do app, escolhidos por tipo: "vencida", "sem_conexao" ou, no resto, a atualização. */
@Composable
internal fun AvisoNoApp(
    familia: Familia, tipo: String, conta: Conta, ir: (Tela) -> Unit, voltar: () -> Unit,
    aoReconectar: (Conta) -> Unit,
) {
    val ctx = LocalContext.current
    val aparelho = remember { Aparelho.dados(ctx) }

    // Any tipo other than "vencida" or "sem_conexao" falls to the update screen in the else
    // branch.
    when (tipo) {
        "vencida" -> TelasDoCanal.ListaVencida(
            familia = familia, conta = conta,
            verificar = { ContaXtream.verificar(conta) },
            aoRenovada = { aoReconectar(conta) },
            aoTrocarDeLista = { ir(Tela.MinhasListas) },
            ir = ir,
        )

        "sem_conexao" -> {
            // Built only inside this branch, so the player settings are read just for the
            // technical lines.
            val prefsPlayer = remember { PrefsPlayer(PrefsArmazem(ctx)) }
            val ultima = ContaXtream.ultima(conta)
            // The offline flag is true only when no cached summary exists for the account.
            val resumo = Assinatura.resumo(ultima, System.currentTimeMillis(), ultima == null)
            // Guarda o resultado da última tentativa: se a conta foi recusada,
            // o "voltar" leva à reconexão em vez de só fechar o aviso.
            var ultimoEstado by remember { mutableStateOf<EstadoConta?>(null) }
            // Each retry stores its result for voltar. The payment-notice link first closes this
            // notice and then opens the "vencida" one.
            TelaSemConexao(
                familia = familia,
                tentarDeNovo = {
                    val estado = ContaXtream.verificar(conta)
                    ultimoEstado = estado
                    estado
                },
                voltar = { if (recusouNaVolta(ultimoEstado)) aoReconectar(conta) else voltar() },
                porQueVejoAvisoDePagamento = { voltar(); ir(Tela.Aviso("vencida")) },
                dadosConta = linhasTecnicas(conta, aparelho.mac, resumo, prefsPlayer.decodificador, prefsPlayer.buffer),
            )
        }

        else -> {
            val atualizador = remember { Atualizacoes.de(ctx) }
            // Keyed on the context, so the Activity lookup reruns only if the context changes.
            val activity = remember(ctx) { acharActivity(ctx) }
            val atualizacao by atualizador.estado.collectAsState()

            // Searching uses the account slug. Installing does nothing without an Activity.
            // Installing later records the postponement before leaving.
            TelaAtualizacao(
                familia = familia,
                situacao = atualizacao,
                versaoAtual = "2.0.11",
                procurar = {
                    atualizador.procurar(ContaXtream.slug(conta))
                },
                atualizar = { activity?.let { atualizador.atualizarAgora(it) } },
                instalarDepois = { Atualizacoes.maisTarde.adiar(); voltar() },
                voltar = voltar,
            )
        }
    }
}

/**
 * Vigia de fundo do app: confere a conta ao entrar e a cada retorno do
 * segundo plano, abre o aviso que couber e procura versões novas.
 */
@Composable
internal fun VigiaDoApp(conta: Conta, tela: Tela, ir: (Tela) -> Unit) {
    val ctx = LocalContext.current
    val atualizador = remember { Atualizacoes.de(ctx) }
    val listas = remember { Listas(PrefsArmazem(ctx)) }
    // The lifecycle observer and long-running effects below read the latest screen and navigation
    // through these, without restarting when they change.
    val telaAgora by rememberUpdatedState(tela)
    val irAgora by rememberUpdatedState(ir)
    // Quantas vezes o app voltou do segundo plano; cada volta refaz a conferência.
    var voltas by remember { mutableIntStateOf(0) }

    // Player and series player are the only screens treated as playback here.
    fun noPlayer() = telaAgora is Tela.Player || telaAgora is Tela.PlayerSerie

    fun avisoAberto() = RegrasVencimentoNaTela.avisoAberto(telaAgora)

    val ciclo = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle; the observer is removed on dispose so a replaced lifecycle does not
    // keep calling into this composition.
    DisposableEffect(ciclo) {
        var primeira = true // o primeiro ON_START é a entrada, não um retorno
        val obs = LifecycleEventObserver { _, ev ->
            if (ev == Lifecycle.Event.ON_START) {
                // The session object decides from primeira whether this start counts as a return;
                // if so, it is told the app came back.
                if (SessaoVencimento.fechado.voltouParaFrente(primeira)) {
                    SessaoVencimento.voltou()
                }
                // voltas grows only on this branch, and each increment restarts the account check
                // below.
                if (Atualizacoes.maisTarde.voltouParaFrente(primeira)) {
                    atualizador.voltouParaFrente()
                    voltas++
                }
                // Cleared after the first ON_START whichever branches ran, so later starts are
                // treated as returns.
                primeira = false
            }
        }
        ciclo.addObserver(obs)
        onDispose { ciclo.removeObserver(obs) }
    }

    // A change in either key cancels any check in progress and starts a new one.
    LaunchedEffect(conta, voltas) {
        // Num retorno do segundo plano, espera até 15 s antes de conferir.
        if (voltas > 0) {
            // Waits for liberada to become true, but after 15,000 ms the timeout returns null and
            // the check proceeds anyway.
            withTimeoutOrNull(15_000) { SessaoVencimento.liberada.first { it } }
        }
        // The account is saved before checking, so it is listed even if the check fails.
        listas.lembrar(conta)
        // Checks the account, waiting 2 s between attempts, and returns the result to trust.
        val verdade = AvisosApp.conferirDuasVezes(
            verificar = { ContaXtream.verificar(conta) },
            esperar = { delay(2_000) },
        )
        // Ok updates the saved validity and publishes the session info; Vencida only updates
        // validity; other results leave the stored list unchanged.
        if (verdade is EstadoConta.Ok) {
            listas.atualizarValidade(conta, verdade.info.venceEm)
            SessaoVencimento.publicar(conta, verdade.info)
        } else if (verdade is EstadoConta.Vencida) {
            listas.atualizarValidade(conta, verdade.info.venceEm)
        }
        // AvisosApp picks a notice type from the result, whether playback is on and whether a
        // notice is already open; a null type leaves the screen as is.
        AvisosApp.aoConferir(verdade, noPlayer(), avisoAberto())?.let { irAgora(Tela.Aviso(it)) }
    }

    // Enquanto o app estiver em primeiro plano, acompanha a conta ao vivo.
    LaunchedEffect(ciclo) {
        // The block starts each time the app reaches STARTED and is cancelled when it stops.
        ciclo.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // firstOrNull ends collection at the first non-null notice, so at most one connection
            // notice opens per foreground period.
            redeDisponivel(ctx).mapNotNull {
                AvisosApp.aoPerderRede(it, noPlayer(), avisoAberto())
            }.firstOrNull()?.let { irAgora(Tela.Aviso(it)) }
        }
    }

    // Procura versão nova a cada 30 minutos.
    LaunchedEffect(conta) {
        // Searches immediately, then repeats until the account changes or the watcher leaves
        // composition.
        while (true) {
            atualizador.procurar(ContaXtream.slug(conta))
            // 30 × 60,000 ms is 1,800,000 ms between searches.
            delay(30 * 60_000L)
        }
    }
}

/**
 * Se o popup de atualização deve aparecer nesta tela, considerando o
 * estado da atualização e o "instalar depois".
 */
@Composable
internal fun atualizacaoNaTela(tela: Tela): Boolean {
    val ctx = LocalContext.current
    val atualizador = remember { Atualizacoes.de(ctx) }
    // Collecting both flows recomposes callers whenever the update state or the postponement
    // changes.
    val estado by atualizador.estado.collectAsState()
    val adiado by Atualizacoes.maisTarde.adiado.collectAsState()
    // The home flag is true only for Tela.Inicio, so the rule can treat that screen differently.
    return RegrasAtualizacao.deveMostrarPopup(estado, tela == Tela.Inicio, adiado)
}

/**
 * Popup de versão nova. Fora do player, instala sozinho quando a regra
 * de atualização manda.
 */
@Composable
internal fun PopupAtualizacaoNoApp(
    familia: Familia, tela: Tela,
    esperar: Boolean = false,
) {
    val ctx = LocalContext.current
    val atualizador = remember { Atualizacoes.de(ctx) }
    val activity = remember(ctx) { acharActivity(ctx) }
    val atualizacao by atualizador.estado.collectAsState()
    // Uses the same player screens as VigiaDoApp when deciding on automatic installs.
    val noPlayer = tela is Tela.Player || tela is Tela.PlayerSerie

    // Reruns whenever a new update state arrives or the player flag flips, so leaving the player
    // can trigger a pending install.
    LaunchedEffect(atualizacao, noPlayer) {
        if (RegrasAtualizacao.instalarSozinho(atualizacao, noPlayer)) {
            // Skipped silently when no Activity was found.
            activity?.let { atualizador.atualizarAgora(it) }
        }
    }

    // The popup rule is combined with esperar, which defaults to false.
    val tocando = RegrasVencimentoNaTela.atualizacaoNaTela(atualizacaoNaTela(tela), esperar)
    if (tocando) {
        // Postponing only records the choice; the popup hides once the collected adiado state
        // makes the rule false.
        PopupAtualizacao(
            familia = familia,
            situacao = atualizacao,
            atualizar = { activity?.let { atualizador.atualizarAgora(it) } },
            instalarDepois = { Atualizacoes.maisTarde.adiar() },
        )
    }
}

/**
 * Sobe pelos ContextWrapper até achar a [Activity]; devolve null se não houver.
 */
private fun acharActivity(contexto: Context): Activity? {
    // Walks baseContext links; for example, a theme wrapper around an Activity resolves in one
    // step.
    var atual: Context = contexto
    while (atual !is Activity) {
        // A context that is neither an Activity nor a ContextWrapper ends the walk with null.
        atual = (atual as? ContextWrapper)?.baseContext ?: return null
    }
    return atual
}

/** A tela de cada item do menu de cima. */
private fun destinoDoMenu(m: MenuTopo): Tela = when (m) {
    // Inicio and Futebol are single objects; the other menu screens are built fresh with their
    // default arguments.
    MenuTopo.INICIO -> Tela.Inicio
    MenuTopo.AO_VIVO -> Tela.AoVivo()
    MenuTopo.FILMES -> Tela.Filmes()
    MenuTopo.SERIES -> Tela.Series()
    MenuTopo.FUTEBOL -> Tela.Futebol
    MenuTopo.BUSCA -> Tela.Busca()
}


/** As linhas técnicas de suporte: versão, aparelho, conta e player. */
private fun linhasTecnicas(
    conta: Conta, mac: String, resumo: ResumoAssinatura,
    decodificador: Decodificador, buffer: TamanhoBuffer,
): List<Pair<String, String>> = InfoTecnica.linhas(
    versao = "2.0.11", codigo = 13, mac = mac,
    modelo = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".trim(),
    android = "${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})",
    provedor = conta.provedor, dns = conta.host,
    assinatura = resumo, player = MenuAjustes.textoPlayer(decodificador, buffer),
    ultimoVideo = UltimoVideo.resumo,
)

/** O rodapé dos ajustes no celular: a barra de abas com a aba de ajustes marcada. */
@Composable
private fun conteudoConfig(ir: (Tela) -> Unit) = BarraAbasCel(AbaCel.AJUSTES, ir)
