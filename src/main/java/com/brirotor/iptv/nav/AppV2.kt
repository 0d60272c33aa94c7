/*
 * Root composable that holds the app's navigation state and runs the login and connection flow.
 * Storage, profiles and HTTP clients are created once with remember. Route, pending credentials,
 * errors and flags live in MutableState holders that are read here and also passed whole to
 * ConteudoDaRota, so screens outside Inicio can write them back. Moving to Rota.Conectando with a
 * Pendente starts an effect that connects, may register the device, saves the account, starts the
 * category load alongside the profile sync, and then picks the next route through Fluxo. Cache
 * writes and account clearing share the travaCache lock, so a late load cannot refill Cache for an
 * account that has already signed out.
 */
package com.brirotor.iptv.nav

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import com.brirotor.iptv.Store
import com.brirotor.iptv.conexao.Conector
import com.brirotor.iptv.conexao.Resultado
import com.brirotor.iptv.conexao.XtreamRepo
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.DadosDoPerfil
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.painel.AtivacaoHttp
import com.brirotor.iptv.painel.CodigoAtivacao
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.LogoMarca
import com.brirotor.iptv.painel.configInsistindo
import com.brirotor.iptv.painel.PainelHttp
import com.brirotor.iptv.painel.RespostaConfig
import com.brirotor.iptv.painel.SessaoAtivacao
import com.brirotor.iptv.tema.LocalLogoMarca
import com.brirotor.iptv.tema.TemaV2
import com.brirotor.iptv.tema.carregarLogoMarca
import com.brirotor.iptv.vencimento.ConfigDaSessao
import com.brirotor.iptv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Key of the Entrar screen's saved state; it is removed after a successful connection and on
 * sign-out, so the form does not reappear with old input.
 */
internal const val ESTADO_ENTRAR = "entrar"
/**
 * Lock held both when the account is cleared along with Cache and when a finished load writes
 * Cache.cats, so those two steps never interleave.
 */
internal val travaCache = Any()

/** Leva o login gravado no formato antigo (Store.load) pro Armazem novo,
 *  só se ainda não houver conta. */
fun migrarLoginAntigo(prefs: PrefsApp, antigo: Profile?) {
    // An existing account always wins, so the migration never overwrites a newer login.
    if (prefs.conta != null) return
    // Only xtream profiles with a non-blank host migrate; the old host fills both the provider and
    // the host fields of Conta.
    val p = antigo?.takeIf { it.type == "xtream" && it.host.isNotBlank() } ?: return
    prefs.conta = Conta(p.host, p.user, p.pass, p.host)
}

/** Lança a carga em [fundo] e espera no máximo [limiteMs]; a carga segue depois do limite. */
suspend fun <K, V> carregarComLimite(
    fundo: CoroutineScope,
    limiteMs: Long,
    chaves: List<K>,
    carrega: (K) -> V,
    guarda: (K, V) -> Unit,
): Job {
    // Each key runs in its own child of carga, so joining carga waits for all keys and cancelling
    // carga stops all of them.
    val carga = fundo.launch {
        chaves.forEach { chave ->
            launch(block = CarregarChave(carrega, chave, guarda))
        }
    }
    // The timeout only ends the wait and does not cancel carga. With 8000 ms and one slow key, the
    // caller resumes after 8 s while that key keeps loading and can still call guarda later; the
    // returned Job lets the caller cancel it.
    withTimeoutOrNull(limiteMs) { carga.join() }
    return carga
}

@Composable
fun AppV2(activity: Activity) {
    val ctx = LocalContext.current

    // One storage instance backs both PrefsApp and Perfis.
    val armazem = remember { PrefsArmazem(ctx) }
    // Migration runs when prefs is first remembered, before the initial route is computed, so
    // Fluxo.inicial already sees a migrated account.
    val prefs = remember { PrefsApp(armazem).also { migrarLoginAntigo(it, Store.load(ctx)) } }
    val perfis = remember { Perfis(armazem) }

    val ehTv = remember { Aparelho.ehTv(ctx) }
    val dados = remember { Aparelho.dados(ctx) }

    val painel = remember { PainelHttp("https://servidor.example") }
    val ativacao = remember { AtivacaoHttp("https://servidor.example") }
    val chaveAtivacao = remember { Store.ativacaoKey(ctx) }
    // Saveable, so the TV activation code survives configuration changes; SessaoAtivacao writes
    // new codes back through aoMudarCodigo.
    val codigoTvState = rememberSaveable { mutableStateOf(CodigoAtivacao.gerar()) }
    var codigoTv by codigoTvState
    val sessaoAtivacao = remember {
        SessaoAtivacao(codigoInicial = codigoTv, aoMudarCodigo = { codigoTv = it })
    }
    val conector = remember { Conector(painel, XtreamRepo) }
    val escopo = rememberCoroutineScope()
    // Separate scope on the IO dispatcher: the category load is not tied to the connection effect,
    // so it keeps running after that effect restarts, and SupervisorJob stops one failed job from
    // cancelling the scope.
    val fundo = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // Ties the lifetime of fundo to this composition through CancelarEscopoFundo.
    DisposableEffect(Unit) { CancelarEscopoFundo(fundo) }
    val estados = rememberSaveableStateHolder()

    // Slug fixo da marca (vazio = nenhum).
    val slugFixo: String? = "".ifBlank { null }

    val formatoState = remember { mutableStateOf(prefs.formato) }
    var formato by formatoState
    val listaPerfisState = remember { mutableStateOf(perfis.listar()) }
    var listaPerfis by listaPerfisState
    // Vem do resultado da sincronia feita na conexão.
    val perfisDaContaState = remember { mutableStateOf(false) }
    var perfisDaConta by perfisDaContaState

    // Rebuilt on each call, so every Fluxo decision reads the current values of formato,
    // listaPerfis, the account and perfisDaConta.
    fun situacao() = Situacao(ehTv, formato, listaPerfis.size, prefs.conta != null, perfisDaConta)

    // Computed once, at first composition; later route changes come only from assignments to rota.
    val rotaState = remember { mutableStateOf(Fluxo.inicial(situacao())) }
    var rota by rotaState
    val pendenteState = remember {
        // Prefilled from the saved account, so a start that goes straight to Conectando has
        // credentials to use.
        mutableStateOf(prefs.conta?.let { Pendente(it.provedor, it.usuario, it.senha) })
    }
    var pendente by pendenteState
    // Config da revenda carregada antes da conexão quando há slug fixo.
    val revendaState = remember { mutableStateOf<ConfigRevenda?>(null) }
    var revenda by revendaState
    val erroEntrarState = remember { mutableStateOf<String?>(null) }
    var erroEntrar by erroEntrarState
    val erroConectarState = remember { mutableStateOf<String?>(null) }
    var erroConectar by erroConectarState
    val erroPerfilState = remember { mutableStateOf<String?>(null) }
    val ocupadoState = remember { mutableStateOf(false) }
    // Reinicia o effect de conexão sem mudar pendente/rota.
    val tentativaState = remember { mutableIntStateOf(0) }
    // Screens bump this counter to rerun the connection effect with the same pendente and rota.
    val tentativa by tentativaState
    // Distingue o primeiro login de uma reconexão (decide a rota após conectar).
    val reconectandoState = remember { mutableStateOf(false) }
    var reconectando by reconectandoState
    val perfisDoInicioState = remember { mutableStateOf(false) }
    var perfisDoInicio by perfisDoInicioState

    // Carga inicial das categorias, em segundo plano.
    val cargaState = remember { mutableStateOf<Job?>(null) }
    var carga by cargaState

    val presenca = remember { EstadoPresenca() }

    // A logo da marca começa pelo último valor salvo em prefs.
    val logoMarcaState = remember { mutableStateOf(prefs.logoMarca) }
    var logoMarca by logoMarcaState
    // Restarts whenever logoMarca changes, and the previous load is cancelled.
    LaunchedEffect(logoMarca) {
        carregarLogoMarca(ctx, logoMarca)
    }

    fun aoChegarConfig(resposta: RespostaConfig) {
        // prefs is written only when the value really changes.
        val nova = LogoMarca.aposConfig(prefs.logoMarca, resposta)
        if (nova != prefs.logoMarca) prefs.logoMarca = nova
        logoMarca = nova
    }

    // Sai da conta e volta pra Entrar.
    fun sair() {
        Sincronia.sair(ctx)
        reconectando = false
        // The background load is cancelled before the account is cleared, so it stops fetching for
        // the old login.
        carga?.cancel()
        carga = null
        // Clearing account and cache under the lock means a concurrent guarda either wrote before
        // this block and is wiped, or runs after it, sees a null account and skips the write.
        synchronized(travaCache) {
            prefs.conta = null
            Cache.clear()
        }
        Store.limparLogin(ctx)
        pendente = null
        erroConectar = null
        val logo2 = LogoMarca.aoSair(prefs.logoMarca, slugFixo != null)
        prefs.logoMarca = logo2
        logoMarca = logo2
        // Drops the Entrar form state so the next login starts empty.
        estados.removeState(ESTADO_ENTRAR)
        rota = Rota.Entrar
    }

    val paisagem = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Recomputed on each composition, because paisagem follows the current configuration.
    val familia = Disposicao.familia(ehTv, formato, paisagem)

    // Com slug fixo, busca a config da revenda já na entrada.
    LaunchedEffect(slugFixo, rota == Rota.Entrar) {
        // Nothing to do without a slug or once the config is loaded.
        if (slugFixo == null || revenda != null) return@LaunchedEffect
        if (rota == Rota.Entrar) {
            // On Entrar the lookup is retried through configInsistindo; a null result ends the
            // effect with no change.
            val cfg = painel.configInsistindo(slugFixo) ?: return@LaunchedEffect
            revenda = cfg
            aoChegarConfig(RespostaConfig.Ok(cfg))
            return@LaunchedEffect
        }
        val p = pendente
        // When the pending provider, trimmed and lowercased, equals the slug, the separate lookup
        // is skipped and the connection result supplies the config instead.
        if (p?.provedor?.trim()?.lowercase() == slugFixo) return@LaunchedEffect
        // Off Entrar a single consultar is made; every response reaches aoChegarConfig, but
        // revenda is set only on Ok.
        val c = painel.consultar(slugFixo)
        aoChegarConfig(c)
        if (c is RespostaConfig.Ok) revenda = c.cfg
    }

    // Cada mudança sinalizada pela Sincronia relê os perfis.
    val mudancas by Sincronia.mudancas
    // Reruns on each new mudancas value, so profile edits made elsewhere show up here.
    LaunchedEffect(mudancas) { listaPerfis = perfis.listar() }

    // Orientação segue a rota e o formato.
    LaunchedEffect(rota, formato) {
        activity.requestedOrientation = Disposicao.orientacao(ehTv, formato, rota)
    }

    // Conecta ao entrar em Conectando e registra o aparelho no painel quando há slug.
    LaunchedEffect(rota, tentativa) {
        // Runs on every rota or tentativa change but acts only in Conectando.
        if (rota != Rota.Conectando) return@LaunchedEffect
        // Without pending credentials there is nothing to connect, so the flow returns to Entrar.
        val p = pendente ?: run { rota = Rota.Entrar; return@LaunchedEffect }
        erroConectar = null
        // The saved host is reused only when provider and user match the trimmed input; a blank
        // host is passed as null.
        val salva = prefs.conta?.takeIf { it.provedor == p.provedor.trim() && it.usuario == p.usuario.trim() }
        val r = conector.conectar(p.provedor, p.usuario, p.senha, salva?.host?.ifBlank { null })
        when (r) {
            is Resultado.Erro -> {
                // Fluxo.aposErro picks the screen: a route of Entrar shows the message on the
                // login form, otherwise the app stays in Conectando with erroConectar, and a retry
                // goes through tentativa.
                val d = Fluxo.aposErro(r.mensagem, prefs.conta != null, p.slugRegistro != null)
                if (d.rota == Rota.Entrar) { erroEntrar = d.mensagem; rota = Rota.Entrar } else { erroConectar = d.mensagem }
                return@LaunchedEffect
            }
            is Resultado.Ok -> {
                r.revenda?.let { aoChegarConfig(RespostaConfig.Ok(it)) }
                // The session config is stored before registration, so it is kept even when
                // registration blocks.
                ConfigDaSessao.guardar(r.slug, r.revenda)
                val slugRegistro = Fluxo.slugRegistro(r.slug, p.slugRegistro, slugFixo)
                // Com o painel fora do ar ou sem slug, o registro é pulado.
                val bloqueio = if (r.painelFora || slugRegistro == null) null
                    else painel.registrar(slugRegistro, dados, p.usuario.trim(), r.dnsId)
                if (bloqueio != null) {
                    // When blocked, the app stays in Conectando and the account is not saved.
                    erroConectar = bloqueio
                    return@LaunchedEffect
                }
                val conta = Conta(p.provedor.trim(), p.usuario.trim(), p.senha, r.host)
                // Consulta cedo, junto com a carga inicial; só decide rota depois.
                val sync = async(block = EntrarNaSincronia(ctx, conta))
                // Saved before the load starts, so the account check inside guarda matches this
                // login.
                prefs.conta = conta
                Store.save(ctx, conta.paraProfile())
                estados.removeState(ESTADO_ENTRAR)
                // Carga inicial por categoria, limitada a 8 s.
                val perfilXtream = conta.paraProfile()
                carga = carregarComLimite(
                    fundo,
                    8_000,
                    listOf(Kind.LIVE, Kind.MOVIE, Kind.SERIES),
                    { kind -> Repo.categories(perfilXtream, kind) },
                    { kind, cats ->
                        synchronized(travaCache) {
                            // A result is dropped if the account changed during the load, for
                            // example after sair or after a reconnection with other credentials.
                            if (prefs.conta?.paraProfile() == perfilXtream) Cache.cats[kind] = cats
                        }
                    },
                )
                erroEntrar = null
                // Waits only for the sync; by this point carregarComLimite has already returned,
                // after at most 8 s, while slow categories may still be loading.
                perfisDaConta = sync.await()
                listaPerfis = perfis.listar()
                // If the sync found profiles for the account, Fluxo.aposConectar decides;
                // otherwise rotaAposConectar also weighs whether this was a reconnection.
                rota = if (perfisDaConta) Fluxo.aposConectar(situacao())
                       else rotaAposConectar(reconectando, situacao())
                // Reset so the next connection counts as a first login unless aoReconectar sets
                // the flag again.
                reconectando = false
            }
        }
    }

    // Voltar do sistema segue Fluxo.voltar.
    BackHandler(enabled = Fluxo.voltar(rota) != null) {
        // When Fluxo.voltar returns null the handler is disabled and system back falls through to
        // the default behaviour.
        Fluxo.voltar(rota)?.let { rota = it }
    }
    // Perfis abertos a partir do Inicio voltam pro Inicio.
    BackHandler(enabled = rota == Rota.Perfis && perfisDoInicio) {
        // Composed after the general handler, so it takes precedence when both are enabled and
        // returns Perfis to Inicio instead of following Fluxo.voltar.
        perfisDoInicio = false
        rota = Rota.Inicio
    }

    CompositionLocalProvider(LocalLogoMarca provides logoMarca) {
    if (rota == Rota.Inicio) {
        // A raiz fica fora do TemaV2.
        val conta = prefs.conta
        // Inicio needs an account; without one, RedirecionarParaEntrar is launched and this branch
        // stops composing.
        if (conta == null) {
            LaunchedEffect(Unit, block = RedirecionarParaEntrar(rotaState))
            return@CompositionLocalProvider
        }
        // Perfil ativo, relido quando a lista de perfis muda.
        val perfil = remember(listaPerfis) { perfis.ativo() } ?: PerfilLocal("principal", ctx.getString(R.string.perfil_principal), 0)
        // aoReconectar cancels the load and clears Cache before entering Conectando with
        // reconectando set, so the connection effect treats it as a reconnection; aoPerfilSumir
        // goes to ComoComecar when no profiles remain.
        AppInterno(
            familia = familia,
            conta = conta,
            perfil = perfil,
            aoSair = {
                DadosDoPerfil.esquecerTodos(ctx)
                sair()
            },
            aoTrocarPerfil = { listaPerfis = perfis.listar(); perfisDoInicio = true; rota = Rota.Perfis },
            aoPerfilSumir = { listaPerfis = perfis.listar(); perfisDoInicio = false; rota = if (listaPerfis.isEmpty()) Rota.ComoComecar else Rota.Perfis },
            aoPerfilTomado = { presenca.avisoTomado = true; listaPerfis = perfis.listar(); perfisDoInicio = false; rota = Rota.Perfis },
            aoPerfilOcupado = { tipo -> presenca.dialogo = perfil to tipo; listaPerfis = perfis.listar(); perfisDoInicio = false; rota = Rota.Perfis },
            aoReconectar = { c ->
                carga?.cancel()
                carga = null
                synchronized(travaCache) { Cache.clear() }
                pendente = Pendente(c.provedor, c.usuario, c.senha)
                erroConectar = null
                reconectando = true
                rota = Rota.Conectando
            },
            aoMudarFormato = { f -> prefs.formato = f; formato = f },
        )
    } else {
        // A escala do usuário vale pras telas fora do Inicio.
        TemaV2(
            escala = prefs.escala,
            largura = if (familia == Familia.TV) 1280 else null,
            // The closure class is called directly: passed as a lambda value, its lowered
            // invoke is missing at run time (AbstractMethodError).
            conteudo = {
                ConteudoDaRota(
                    estados, familia, ctx, prefs,
                    slugFixo, paisagem, perfis,
                    presenca, rotaState, sessaoAtivacao,
                    dados, escopo, painel, ativacao,
                    chaveAtivacao, pendenteState,
                    revendaState, erroEntrarState, ocupadoState,
                    codigoTvState, erroConectarState, tentativaState,
                    reconectandoState, cargaState, logoMarcaState,
                    formatoState, ehTv, listaPerfisState,
                    perfisDaContaState, erroPerfilState,
                    perfisDoInicioState,
                ).invoke()
            },
        )
    }
    }
}
