package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.dados.CatalogoBusca
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.AbaBusca
import com.brirotor.iptv.telas.comum.Busca
import com.brirotor.iptv.telas.comum.BuscasRecentes
import com.brirotor.iptv.telas.comum.EscopoBusca
import com.brirotor.iptv.telas.comum.PedidoBusca
import com.brirotor.iptv.telas.comum.ResultadoBusca
import com.brirotor.iptv.telas.comum.TecladoBusca
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.tema.CampoRotulado
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Snapshot do estado da busca: [resultado] fica nulo enquanto não há resultado.
 */
private data class EstadoBusca(
    val termo: String,
    val aba: AbaBusca,
    val abas: List<AbaBusca>,
    val escopo: EscopoBusca,
    val pronto: Boolean,
    val resultado: ResultadoBusca?,
    val recentes: List<String>,
    val limite: Int,
)

/**
 * Busca (rota [Tela.Busca]): o termo, as abas do [escopo] e o resultado, calculado sobre os
 * índices da lista; o adulto fica de fora enquanto não liberado. Um canal toca; um filme ou uma
 * série abre o detalhe. Com o termo vazio, as buscas recentes do perfil [perfilId]; na TV o termo
 * vem do teclado da tela ([TecladoBusca]).
 */
@Composable
fun TelaBusca(familia: Familia, xtream: Profile, escopo: EscopoBusca, perfilId: String, ir: (Tela) -> Unit, voltar: () -> Unit) {
    BackHandler(onBack = voltar)
    val t = when (familia) { Familia.TV -> TamBusca.TV; Familia.CEL_EM_PE -> TamBusca.CEL; Familia.CEL_DEITADO -> TamBusca.CEL_DEITADO }
    val ctx = LocalContext.current
    val buscas = remember(perfilId) { BuscasRecentes(PrefsArmazem(ctx), perfilId) }
    var recentes by remember(buscas) { mutableStateOf(buscas.listar()) }
    var termo by rememberSaveable { mutableStateOf("") }
    var aba by rememberSaveable(escopo) { mutableStateOf(Busca.abaInicial(escopo)) }
    var limite by rememberSaveable(termo, aba) { mutableIntStateOf(Busca.PAGINA) }
    val indices by produceState(CatalogoBusca.emCache(), xtream) { value = CatalogoBusca.carregar(xtream) }
    val pedido = PedidoBusca(termo, Busca.abaNoEscopo(aba, escopo), !AdultGate.unlocked)
    // O último cálculo e o pedido para o qual ele foi feito.
    var calculado by remember { mutableStateOf<Pair<PedidoBusca, ResultadoBusca>?>(null) }
    LaunchedEffect(pedido, indices) {
        val idx = indices
        if (idx == null || Busca.curto(termo)) return@LaunchedEffect
        // Outro termo: espera a digitação parar; um novo pedido cancela a espera.
        if (Busca.esperarDigitacao(pedido, calculado?.first)) delay(250)
        calculado = pedido to withContext(Dispatchers.Default, ExecutarBusca(pedido, idx, Busca.ocultarAdulto(pedido.esconder)))
        buscas.guardar(pedido.termo)
        recentes = buscas.listar()
    }
    val e = EstadoBusca(
        termo, pedido.aba, Busca.abas(escopo), escopo, indices != null,
        calculado?.let { (para, r) -> Busca.mostrar(pedido, para, r) }, recentes, limite,
    )
    val conteudo: @Composable (Modifier) -> Unit = { m ->
        Resultados(e, t, m, { aba = it }, { termo = it }, { limite += Busca.PAGINA }) { ir(destino(it)) }
    }
    if (familia == Familia.TV) {
        Row(Modifier.fillMaxSize().fundoAzul().padding(t.gap * 2), horizontalArrangement = Arrangement.spacedBy(t.gap * 2)) {
            Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(t.gap)) {
                Pilula(stringResource(R.string.busca_voltar), false, voltar)
                CaixaTermo(termo, rotulo(escopo), t)
                TecladoBusca.letras.chunked(6).plusElement(listOf(TecladoBusca.ESPACO, TecladoBusca.APAGAR, TecladoBusca.LIMPAR)).forEach { linha ->
                    Row(horizontalArrangement = Arrangement.spacedBy(t.gap / 2)) {
                        linha.forEach { tecla -> Pilula(tecla, false, { termo = TecladoBusca.aplicar(termo, tecla) }, tamanho = t.nomeCanal) }
                    }
                }
            }
            conteudo(Modifier.weight(1f))
        }
    } else {
        Column(Modifier.fillMaxSize().fundoAzul().padding(t.gap * 2), verticalArrangement = Arrangement.spacedBy(t.gapLinha)) {
            CampoRotulado(rotulo(escopo), termo, { termo = it }, Modifier.fillMaxWidth(), dica = stringResource(R.string.busca_canal_filme_ou_serie))
            conteudo(Modifier.weight(1f))
        }
    }
}

/** O nome do campo de busca no [escopo]. */
@Composable
private fun rotulo(escopo: EscopoBusca): String = stringResource(
    when (escopo) {
        EscopoBusca.TUDO -> R.string.busca_buscar
        EscopoBusca.FILMES -> R.string.busca_buscar_filmes
        EscopoBusca.SERIES -> R.string.busca_buscar_series
        EscopoBusca.CANAIS -> R.string.busca_buscar_canais
    },
)

/** O termo digitado no teclado da TV, rolado até o fim conforme cresce. */
@Composable
private fun CaixaTermo(termo: String, rotulo: String, t: TamBusca) {
    val rolagem = rememberScrollState()
    LaunchedEffect(rolagem) { snapshotFlow { rolagem.maxValue }.collect(RolarCaixaTermo(rolagem)) }
    val forma = RoundedCornerShape(t.capaRaio)
    Box(Modifier.fillMaxWidth().background(Cor.card, forma).horizontalScroll(rolagem).padding(t.padCanal)) {
        Text(termo.ifEmpty { rotulo }, color = if (termo.isEmpty()) Cor.textoSuave else Cor.texto, fontSize = t.nomeCanal * 1.4f, maxLines = 1, softWrap = false)
    }
}

/** As abas e o que o estado [e] tem a mostrar: recentes, recados ou as seções fatiadas. */
@Composable
private fun Resultados(
    e: EstadoBusca,
    t: TamBusca,
    modifier: Modifier,
    aoAba: (AbaBusca) -> Unit,
    aoRecente: (String) -> Unit,
    verMais: () -> Unit,
    aoAbrir: (Item) -> Unit,
) {
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(t.gapLinha)) {
        Row(horizontalArrangement = Arrangement.spacedBy(t.gap)) {
            e.abas.forEach { a -> Pilula(a.rotulo, a == e.aba, { aoAba(a) }) }
        }
        val r = e.resultado
        when {
            !e.pronto -> Recado(stringResource(R.string.busca_carregando_a_lista), t)
            Busca.curto(e.termo) -> {
                Recado(stringResource(when (e.escopo) {
                    EscopoBusca.FILMES -> R.string.busca_digite_pelo_menos_letras_do_filme
                    EscopoBusca.SERIES -> R.string.busca_digite_pelo_menos_letras_da_serie
                    else -> R.string.busca_digite_pelo_menos_letras_do_canal_filme
                }), t)
                if (e.termo.isBlank() && e.recentes.isNotEmpty()) {
                    Secao(stringResource(R.string.busca_buscas_recentes), t)
                    e.recentes.forEach { termo -> Pilula(termo, false, { aoRecente(termo) }) }
                }
            }
            r == null -> Recado(stringResource(R.string.busca_buscando), t)
            r.vazio -> Recado(stringResource(R.string.busca_nada_encontrado_para), t)
            else -> {
                val f = Busca.fatiar(r, e.aba, e.limite, Busca.PAGINA, Busca.PAGINA)
                if (f.canais.isNotEmpty()) Secao(stringResource(R.string.busca_canais_ao_vivo), t)
                f.canais.forEach { item -> Achado(item, t) { aoAbrir(item) } }
                if (f.vods.isNotEmpty()) Secao(stringResource(when (e.aba) {
                    AbaBusca.FILMES -> R.string.busca_filmes
                    AbaBusca.SERIES -> R.string.busca_series
                    else -> R.string.busca_filmes_e_series
                }), t)
                f.vods.forEach { item -> Achado(item, t) { aoAbrir(item) } }
                if (f.faltam > 0) Pilula(stringResource(R.string.busca_ver_mais), false, verMais, contador = "${f.faltam}")
            }
        }
    }
}

@Composable
private fun Recado(texto: String, t: TamBusca) = Text(texto, color = Cor.textoSuave, fontSize = t.recado)

@Composable
private fun Secao(texto: String, t: TamBusca) =
    Text(texto.uppercase(), color = Cor.rotulo, fontSize = t.recado, fontWeight = t.rotuloPeso, letterSpacing = t.rotuloEspaco)

/** Canal toca; série e filme abrem o detalhe. */
private fun destino(item: Item): Tela = when (item.kind) {
    Kind.LIVE -> Tela.Player(item)
    Kind.SERIES -> Tela.SerieDetalhe(item)
    Kind.MOVIE -> Tela.FilmeDetalhe(item)
}

@Composable
private fun Achado(item: Item, t: TamBusca, aoClicar: () -> Unit) {
    val forma = RoundedCornerShape(t.capaRaio)
    val tipo = stringResource(
        when (item.kind) { Kind.LIVE -> R.string.busca_canais_ao_vivo; Kind.MOVIE -> R.string.busca_filme; Kind.SERIES -> R.string.busca_serie },
    )
    Column(Modifier.fillMaxWidth().focoTv(forma).background(Cor.card, forma).clickable(onClick = aoClicar).padding(t.padCanal), verticalArrangement = Arrangement.spacedBy(t.gapNome)) {
        Text(tipo.uppercase(), color = Cor.rotulo, fontSize = t.tipo, fontWeight = t.rotuloPeso, letterSpacing = t.rotuloEspaco)
        Text(item.name, color = Cor.texto, fontSize = t.nomeCanal, fontWeight = FontWeight.Bold)
    }
}
