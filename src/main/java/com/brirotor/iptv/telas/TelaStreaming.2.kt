package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.dados.CatalogoDestaque
import com.brirotor.iptv.dados.CatalogoStreaming
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.nav.rememberNaTela
import com.brirotor.iptv.telas.comum.ConteudoStreaming
import com.brirotor.iptv.telas.comum.ContinuarStreaming
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.comum.LogosStreaming
import com.brirotor.iptv.telas.comum.Streamings
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import java.util.concurrent.CancellationException

// Tela de um streaming; o layout muda pela família do aparelho
// (TV, celular em pé, celular deitado).
private val FundoStreaming = Color(0xFF041629)

@Composable
fun TelaStreaming(
    familia: Familia,
    xtream: Profile,
    nome: String,
    chaves: List<String>,
    ir: (Tela) -> Unit,
    voltar: () -> Unit,
) {
    val conteudo = rememberNaTela("conteudo") { mutableStateOf<ConteudoStreaming?>(null) }
    LaunchedEffect(chaves) {
        // The content is kept with the screen and fetched only while it is null, so coming back
        // does not fetch again, even with different keys.
        if (conteudo.value == null)
            conteudo.value = CatalogoStreaming.conteudo(xtream, chaves)
    }
    val cont = conteudo.value
    // Gêneros só são carregados se ainda não houver; em erro fica a lista vazia.
    val generos = rememberNaTela("generos") { mutableStateOf<List<GeneroStreaming>?>(null) }
    // Keyed on cont so this runs again once the content arrives.
    LaunchedEffect(cont) {
        val c = conteudo.value ?: return@LaunchedEffect
        if (generos.value == null)
            generos.value = try {
                CatalogoStreaming.generos(xtream, nome, chaves, c).lista
            } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
    }
    // "Continuar assistindo": recalculado a cada mudança no ProgressStore.
    val continuar by produceState(emptyList<ContinuarStreaming>(), cont) {
        val c = conteudo.value ?: return@produceState
        // collectLatest drops a calculation still running when the progress changes again. The
        // list copy gives each pass a fixed snapshot.
        snapshotFlow { ProgressStore.items.toList() }.collectLatest { snap ->
            value = atualizarContinuar(this, c, nome, snap)
        }
    }

    // Seleção salva com rememberSaveable.
    var selecionado by rememberSaveable { mutableIntStateOf(0) }
    val top10 = cont?.top10.orEmpty()
    // The saved index can point past the end when the top 10 list is shorter or not loaded yet, so
    // it falls back to 0. With an empty list, atual is null.
    val sel0 = selecionado.takeIf { it in top10.indices } ?: 0
    val atual = top10.getOrNull(sel0)

    // Destaque do item selecionado; se já houver um, espera 300 ms antes de trocar.
    val destaque = rememberNaTela("destaque") { mutableStateOf<Destaque?>(null) }
    LaunchedEffect(atual) {
        atual ?: return@LaunchedEffect
        // Skips the reload when the loaded highlight already belongs to the current item, such as
        // when returning to the screen.
        if (destaque.value?.item == atual) return@LaunchedEffect
        // The 300 ms wait only applies once something is already shown. Because the effect
        // restarts whenever the selection changes, fast scrolling cancels the pending wait and
        // only the item the user stops on gets loaded.
        if (destaque.value != null) delay(300)
        destaque.value = CatalogoDestaque.carregar(xtream, atual)
    }

    val abrirGenero: (GeneroStreaming) -> Unit = { g -> ir(Tela.Genero(nome, chaves, g)) }

    // Série abre o detalhe da série; o resto, o detalhe do filme.
    val abrir: (Item) -> Unit = { item ->
        ir(if (item.kind == Kind.SERIES) Tela.SerieDetalhe(item) else Tela.FilmeDetalhe(item))
    }

    // No celular, tocar no item já selecionado abre; em outro item, só seleciona.
    val tocarCel: (Int) -> Unit = { i ->
        if (i == sel0) top10.getOrNull(i)?.let(abrir) else selecionado = i
    }

    // Cores da página derivadas do streaming escolhido.
    val cores = Streamings.coresDaPagina(nome, FundoStreaming.toArgb())
    val p = EstadoStreaming(
        xtream = xtream,
        nome = nome,
        corRef = Streamings.corDe(nome),
        cabecote = LogosStreaming.simboloDe(nome) ?: LogosStreaming.logoDe(nome),
        fundo = Color(cores.fundo),
        centroFav = cores.centro?.let { Color(it) },
        detalheChip = Color(cores.arte),
        cont = conteudo.value,
        destaque = destaque.value?.takeIf { it.item == atual }
            ?: atual?.let(CatalogoDestaque::provisorio),
        selecionado = sel0,
        continuar = continuar,
        generos = generos.value,
        cwTop10 = Streamings.coresCategoria(nome)?.let { (a, b) -> listOf(Color(a), Color(b)) },
    )

    when (familia) {
        // On TV, focus selects directly, while on the phone a tap goes through tocarCel.
        Familia.TV -> StreamingTv(p, { selecionado = it }, abrir, abrirGenero, ir, voltar)
        Familia.CEL_EM_PE -> StreamingEmPe(p, tocarCel, abrir, abrirGenero, ir, voltar)
        Familia.CEL_DEITADO -> StreamingDeitado(p, tocarCel, abrir, abrirGenero, voltar)
    }
}
