package com.brirotor.iptv.nav

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.LiveScreen
import com.brirotor.iptv.DetailScreen
import com.brirotor.iptv.SectionScreen
import com.brirotor.iptv.NavMemo
import com.brirotor.iptv.Profile
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.DadosDoPerfil
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsApp
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.TipoAparelho
import com.brirotor.iptv.dados.VistosVod
import com.brirotor.iptv.canal.TelasDoCanal
import com.brirotor.iptv.desempenho.Desempenho
import com.brirotor.iptv.player.PlayerAoVivo
import com.brirotor.iptv.telas.TelaAoVivo
import com.brirotor.iptv.telas.TelaBusca
import com.brirotor.iptv.telas.TelaFilmes
import com.brirotor.iptv.telas.TelaFutebol
import com.brirotor.iptv.telas.TelaGeneroStreaming
import com.brirotor.iptv.telas.TelaGuia
import com.brirotor.iptv.telas.TelaPlayer
import com.brirotor.iptv.telas.TelaPlayerSerie
import com.brirotor.iptv.telas.TelaSeries
import com.brirotor.iptv.telas.TelaStreaming
import com.brirotor.iptv.telas.comum.EscopoBusca
import com.brirotor.iptv.tema.EscalaTexto
import com.brirotor.iptv.tema.LocalModoLeve
import com.brirotor.iptv.tema.TemaV2

@Composable
fun AppInterno(
    familia: Familia,
    conta: Conta,
    perfil: PerfilLocal,
    aoSair: () -> Unit,
    aoTrocarPerfil: () -> Unit = aoSair,
    /** O perfil deixou de existir. */
    aoPerfilSumir: () -> Unit = aoTrocarPerfil,
    /** Perfil ocupado em outro aparelho; recebe o tipo do aparelho. */
    aoPerfilOcupado: (TipoAparelho) -> Unit = {},
    /** Outro aparelho tomou este perfil. */
    aoPerfilTomado: () -> Unit = aoTrocarPerfil,
    aoReconectar: (Conta) -> Unit = {},
    aoMudarFormato: (Formato) -> Unit = {},
) {
    val ctx = LocalContext.current
    // Rebuilt only when `conta` changes, so a reconnect with a new account produces a new
    // `Profile` for the screens below.
    val xtream = remember(conta) { conta.paraProfile() }
    val prefs = remember { PrefsApp(PrefsArmazem(ctx)) }

    // A pilha de telas fica aqui. `salvos` guarda/restaura o estado de composição
    // de cada entrada (posição de scroll, texto digitado); `memorias` guarda
    // estado solto. Os dois são podados quando a `Pilha` descarta uma entrada.
    val salvos = rememberSaveableStateHolder()
    val memorias = remember { HashMap<Long, MemoriaTela>() }
    val pilha = remember {
        // The id passed to the discard callback is the same key used by `salvos` and `memorias`;
        // pruning both here keeps saved scroll/text state and loose memory from growing with every
        // screen ever opened.
        Pilha(Tela.Inicio, System.nanoTime()) { id ->
            salvos.removeState(id)
            memorias.remove(id)
        }
    }
    // Espelhos observáveis: o Compose recompõe quando a pilha muda. São bumpados
    // pelo `ir`/`voltar`/`trocarAba` abaixo.
    var tela by remember { mutableStateOf(pilha.atual) }
    var chave by remember { mutableLongStateOf(pilha.idAtual) }
    // Both mirrors must be updated together after every `Pilha` change; updating only `tela` would
    // keep the old `chave`, so the new entry would reuse the previous screen's `MemoriaTela`.
    fun sincronizar() { tela = pilha.atual; chave = pilha.idAtual }
    // Keyed on `pilha`, which is itself remembered once, so these lambdas keep the same identity
    // across recompositions and do not restart effects that take `ir` as a key.
    val ir = remember(pilha) { { t: Tela -> pilha.ir(t); sincronizar() } }
    // `sincronizar` runs only when `pilha.voltar()` returns true, so a back press with nothing to
    // pop causes no recomposition.
    val voltar = remember(pilha) { { if (pilha.voltar()) sincronizar() } }
    val trocarAba = remember(pilha) { { t: Tela -> pilha.trocarAba(t); sincronizar() } }
    // A escala de texto vive em PrefsApp; relemos a cada troca de tela.
    val escala = remember(tela) { prefs.escala }
    // Memória de estado compartilhada com as telas via `LocalMemoriaTela`.
    val memoria = remember(chave) { memorias.getOrPut(chave) { MemoriaTela() } }

    // Troca os dados locais (vistos, preferências) para o perfil aberto.
    LaunchedEffect(perfil.id) {
        // The id of the first listed profile is passed along with the open profile; with no
        // profiles listed it is null.
        DadosDoPerfil.entrar(ctx, perfil, Perfis(PrefsArmazem(ctx)).listar().firstOrNull()?.id)
        VistosVod.usarPerfil(ctx, perfil.id)
        // Runs after the profile switch above, so preferences are loaded from the newly opened
        // profile's data.
        AppPrefs.load(ctx)
    }

    // Voltar volta pelo histórico de telas; só sai do app quando o histórico já
    // está no destino inicial.
    BackHandler(enabled = pilha.tamanho > 1) { voltar() }
    // Sincronia do perfil; se ele sumir, chama `aoPerfilSumir`.
    SyncNoApp(perfil, tela, aoPerfilSumir)
    // Presença do perfil neste aparelho: avisa se ocupado ou tomado por outro.
    PresencaNoApp(perfil, tela, aoPerfilOcupado, aoPerfilTomado)
    // Vigia do app; pode navegar via `ir`.
    VigiaDoApp(conta, tela, ir)
    // Estado do vencimento da conta para esta tela.
    val vencimento = vencimentoNaTela(familia, conta, tela)
    VigiaVencimento(familia, conta, vencimento.config)
    // Pedidos para abrir uma tela, atendidos via `ir`.
    PedidoDeAberturaNoApp(conta, ir)

    // Aviso de atualização, considerando se o vencimento está aberto.
    val vencimentoAberto = vencimento.aberto
    RegrasVencimentoNaTela.atualizacaoNaTela(atualizacaoNaTela(tela), vencimentoAberto)

    // Troca de aba, memória da tela e modo leve descem por CompositionLocal.
    CompositionLocalProvider(
        LocalTrocaAba provides trocarAba,
        LocalMemoriaTela provides memoria,
        LocalModoLeve provides Desempenho.atual.ligado,
    ) {
        AppInternoConteudo(
            salvos, familia, escala, vencimentoAberto, chave, conta, perfil,
            ir, voltar, aoSair, aoTrocarPerfil, aoReconectar, aoMudarFormato,
            tela, xtream, vencimento,
        )
    }
}

/**
 * Cada [Tela] na sua tela, dentro do tema novo e do estado salvo da entrada [chave], com os
 * popups de vencimento e de atualização por cima. Perfil de playlist (não Xtream): filmes,
 * séries, ao vivo e detalhe abrem pelas telas da v1, que leem a playlist.
 */
@Composable
private fun AppInternoConteudo(
    salvos: SaveableStateHolder,
    familia: Familia,
    escala: EscalaTexto,
    vencimentoAberto: Boolean,
    chave: Long,
    conta: Conta,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
    aoSair: () -> Unit,
    aoTrocarPerfil: () -> Unit,
    aoReconectar: (Conta) -> Unit,
    aoMudarFormato: (Formato) -> Unit,
    tela: Tela,
    xtream: Profile,
    vencimento: VencimentoNaTela,
) {
    val v1 = xtream.type != "xtream"
    val abrir = remember(ir) { { it: Item -> ir(if (it.kind == Kind.SERIES) Tela.SerieDetalhe(it) else Tela.FilmeDetalhe(it)) } }
    val senha = remember(ir) { { ir(Tela.SenhaAdulto) } }
    // Barra de abas só no celular.
    fun abas(aba: AbaCel): @Composable (Modifier) -> Unit = { m -> if (familia != Familia.TV) BarraAbasCel(aba, ir, m) }
    salvos.SaveableStateProvider(chave) {
        Nova(familia, escala) {
            Box(Modifier.fillMaxSize()) {
                when (val t = tela) {
                    Tela.Inicio -> DestinoInicio(familia, xtream, perfil, ir, voltar, aoTrocarPerfil)()
                    is Tela.AoVivo -> if (v1) AoVivoLegado(xtream, t.catId, ir, voltar)
                        else TelaAoVivo(familia, conta, perfil.id, t.catId, ir, voltar, abas(AbaCel.AO_VIVO))
                    is Tela.Filmes -> if (v1) Secao(xtream, Kind.MOVIE, t.catId, ir, voltar)
                        else TelaFilmes(familia, xtream, t.catId, abrir, { ir(Tela.Busca(EscopoBusca.FILMES)) }, voltar, abas(AbaCel.FILMES), senha)
                    is Tela.Series -> if (v1) Secao(xtream, Kind.SERIES, t.catId, ir, voltar)
                        else TelaSeries(familia, xtream, t.catId, abrir, { ir(Tela.Busca(EscopoBusca.SERIES)) }, voltar, abas(AbaCel.SERIES), senha)
                    Tela.Futebol -> TelaFutebol(familia, xtream, ir, voltar)
                    is Tela.Streaming -> TelaStreaming(familia, xtream, t.nome, t.catIds, ir, voltar)
                    is Tela.GeneroStreaming -> TelaGeneroStreaming(familia, xtream, t.servico, t.catIds, t.genero, ir, voltar)
                    is Tela.Guia -> TelaGuia(familia, xtream, t.catId, perfil.id, ir, voltar)
                    is Tela.FilmeDetalhe -> if (v1) Detalhe(xtream, t.item, ir, voltar)
                        else DestinoFilmeDetalhe(familia, xtream, t, ir, voltar)()
                    is Tela.SerieDetalhe -> if (v1) Detalhe(xtream, t.item, ir, voltar)
                        else DestinoSerieDetalhe(familia, xtream, t, ir, voltar)()
                    is Tela.Player -> if (t.item.kind == Kind.LIVE) PlayerAoVivo(familia, conta, t.item, t.playlist, voltar)
                        else TelaPlayer(familia, t.item, t.retomar, voltar)
                    is Tela.PlayerSerie -> TelaPlayerSerie(familia, xtream, t.serie, t.temporada, t.episodio, voltar)
                    is Tela.Extra -> TelasDoCanal.Extra(familia, t.chave, conta, voltar, aoReconectar)
                    is Tela.Busca -> TelaBusca(familia, xtream, t.escopo, perfil.id, ir, voltar)
                    Tela.SenhaAdulto -> SenhaAdultoNoApp(familia, voltar)
                    is Tela.Aviso -> AvisoNoApp(familia, t.tipo, conta, ir, voltar, aoReconectar)
                    is Tela.Episodios -> DestinoEpisodios(familia, xtream, t, ir, voltar)()
                    is Tela.Ator -> DestinoAtor(familia, xtream, t, ir, voltar)()
                    Tela.MinhasListas -> MinhasListasNoApp(familia, conta, voltar, aoReconectar)
                    Tela.Config -> ConfigNoApp(familia, conta, perfil, ir, voltar, aoSair, aoTrocarPerfil, aoReconectar, aoMudarFormato)
                }
                // Avisos da revenda, nas telas que a política deixa.
                AvisosNoApp(familia, tela, xtream, ir)
                PopupVencimentoNoApp(vencimento, familia, conta, ir)
                PopupAtualizacaoNoApp(familia, tela, vencimentoAberto)
            }
        }
    }
}

@Composable
private fun Nova(familia: Familia, escala: EscalaTexto, conteudo: @Composable () -> Unit) {
    // On TV the theme is laid out at a fixed width of 1280; other families use the real width.
    TemaV2(escala = escala, largura = if (familia == Familia.TV) 1280 else null, conteudo = conteudo)
}

// ---------------- Ligações v1 → telas ----------------

/** Abre uma tela da v1 como rota da pilha única. Monta a adaptação (salvar
 *  categoria/busca em `NavMemo`, abrir player/detalhe via `ir`).
 *  @param busca busca a restaurar em `NavMemo`, se houver.*/
@Composable
private fun Secao(
    xtream: Profile,
    kind: Kind,
    catId: String?,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
    busca: String? = null,
) {
    // Guarda categoria e busca em `NavMemo`, lembrado por tela.
    rememberNaTela("navmemo") {
        // Only non-null values are written, so a null `catId` or `busca` leaves whatever `NavMemo`
        // already held for this kind.
        catId?.let { NavMemo.cat[kind] = it }
        busca?.let { NavMemo.busca[kind] = it }
        // Remembered per screen, so these writes happen once when the entry is created, not on
        // each recomposition.
        true
    }
    val onPlayer = remember(ir, kind) {
        { item: Item?, titulo: String, url: String ->
            ir(Tela.Player(item ?: Item(url, titulo, null, null, kind, url)))
        }
    }
    val onAbrir = remember(ir) {
        { it: Item ->
            ir(if (it.kind == Kind.SERIES) Tela.SerieDetalhe(it) else Tela.FilmeDetalhe(it))
        }
    }
    SectionScreen(xtream, kind, onPlayer, onAbrir, voltar)
}

/** Aba "Ao Vivo" no layout antigo (`LiveScreen` v1). O player abre pela mesma
 *  pilha via `ir`. */
@Composable
private fun AoVivoLegado(xtream: Profile, catId: String?, ir: (Tela) -> Unit, voltar: () -> Unit) {
    rememberNaTela("navmemo") {
        catId?.let { NavMemo.cat[Kind.LIVE] = it }
        true
    }
    val onPlayer = remember(ir) {
        { item: Item?, titulo: String, url: String, lista: List<Item> ->
            ir(Tela.Player(item ?: Item(url, titulo, null, null, Kind.LIVE, url), lista))
        }
    }
    LiveScreen(xtream, onPlayer, voltar)
}

/** Detalhe de um item, com abertura do player. */
@Composable
private fun Detalhe(xtream: Profile, item: Item, ir: (Tela) -> Unit, voltar: () -> Unit) {
    val onPlayer = remember(item, ir) {
        { alvo: Item?, titulo: String, url: String, retomar: Boolean ->
            val base = alvo ?: item.copy(name = titulo, url = url)
            // The player URL always comes from the callback's `url`, even when `alvo` is given, so
            // a target item whose own url differs still plays the address the detail screen chose.
            ir(Tela.Player(base.copy(url = url), retomar = retomar))
        }
    }
    DetailScreen(xtream, item, onPlayer, voltar)
}
