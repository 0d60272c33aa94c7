package com.brirotor.iptv.telas.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.NavMemo
import com.brirotor.iptv.Profile
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoVod
import com.brirotor.iptv.dados.LeitorLogoTmdb
import com.brirotor.iptv.dados.Lista
import com.brirotor.iptv.dados.PessoaVod
import com.brirotor.iptv.dados.Tmdb
import com.brirotor.iptv.dados.carregarCategorias
import com.brirotor.iptv.dados.carregarItensDaCategoria
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.CategoriasVod
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.GradeVod
import com.brirotor.iptv.telas.comum.ModoCategorias
import com.brirotor.iptv.telas.comum.NovosVod
import com.brirotor.iptv.telas.comum.OrdemVod
import com.brirotor.iptv.telas.pecas.BotaoCirculo
import com.brirotor.iptv.telas.pecas.CapaGrade
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.focoTv
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Peças das telas de filmes e séries: imagens, véus, títulos, botões, capas e a grade do catálogo.

/** Durações (ms) das animações do elenco na TV. */
object DuracoesTv {
    /**
     * Milliseconds.
     */
    const val rapida = 400
    const val painel = 550
}

/** Recuo horizontal [h] e vertical [v]. */
fun folga(h: Dp, v: Dp): PaddingValues = PaddingValues(horizontal = h, vertical = v)

/** Imagem que cobre a caixa; no modo leve, sem a transição de entrada. */
@Composable
fun ImagemVod(url: String, contentDescription: String?, modifier: Modifier = Modifier, leve: Boolean = false) {
    // Crossfade is off in light mode.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(url).crossfade(!leve).build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/** Arte de fundo do detalhe, sobre a cor de fundo quando falta. */
@Composable
fun ArteFundo(url: String?, modifier: Modifier, leve: Boolean) {
    Box(modifier.background(Cor.fundo)) {
        // A null or blank url makes no request, so only Cor.fundo shows.
        if (!url.isNullOrBlank()) ImagemVod(url, null, Modifier.fillMaxSize(), leve)
    }
}

/** Véu de [Cor.fundo] por cima do conteúdo: cada par é (posição, opacidade), de cima para baixo. */
fun Modifier.veuVertical(vararg paradas: Pair<Float, Float>): Modifier = drawWithContent {
    // Content first, veil on top: (0f to 0f, 1f to 1f) fades the image into the background at the
    // bottom.
    drawContent()
    drawRect(Brush.verticalGradient(*paradas.map { it.first to Cor.fundo.copy(alpha = it.second) }.toTypedArray()))
}

/** Véu de [Cor.fundo] por cima do conteúdo: cada par é (posição, opacidade), da esquerda para a direita. */
fun Modifier.veuHorizontal(vararg paradas: Pair<Float, Float>): Modifier = drawWithContent {
    drawContent()
    drawRect(Brush.horizontalGradient(*paradas.map { it.first to Cor.fundo.copy(alpha = it.second) }.toTypedArray()))
}

/** Anel em volta de uma foto redonda de raio [raio]. */
fun Modifier.anelFoco(raio: Dp, espessura: Dp = 3.dp, cor: Color = Cor.texto.copy(alpha = 0.85f)): Modifier = drawWithContent {
    drawContent()
    // The stroke is centred on the path: raio 40 and espessura 3 cover 41.5 to 44.5 from the
    // centre, leaving a small gap around the photo.
    drawCircle(cor, radius = raio.toPx() + espessura.toPx(), style = Stroke(espessura.toPx()))
}

/** Um ator do painel de elenco da TV; o primeiro recebe [focoPrimeiro]. */
@Composable
fun itemElencoTv(i: Int, p: PessoaVod, focoPrimeiro: FocusRequester, aberto: Boolean, leve: Boolean, aoAtor: (PessoaVod) -> Unit) {
    // Only the first actor takes focoPrimeiro, so opening the panel focuses the start of the list.
    CartaoAtor(
        p, Modifier.width(130.dp).then(if (i == 0) Modifier.focusRequester(focoPrimeiro) else Modifier),
        110.dp, 15.sp, 12.sp, aberto, i, leve, 40.dp, 160, { aoAtor(p) },
    )
}

/** Título: a logo quando houver, senão o nome (em degradê, ou liso no estilo ciano). */
@Composable
fun TituloVod(
    titulo: String,
    logo: String?,
    tamanho: TextUnit,
    alturaLogo: Dp,
    modifier: Modifier = Modifier,
    estilo: EstiloTitulo = EstiloTitulo.FILME,
) = TituloLogo(titulo, logo, tamanho, alturaLogo, modifier, degrade = estilo != EstiloTitulo.CIANO)

/** Linha de dados: relevância em ciano, as [partes] e o [selo] (classificação) num quadro. */
@Composable
fun LinhaMeta(relev: Int?, partes: List<String>, selo: String?, fonte: TextUnit, modifier: Modifier = Modifier, espaco: Dp = 12.dp) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(espaco), verticalAlignment = Alignment.CenterVertically) {
        if (relev != null) {
            Text(stringResource(R.string.componentes_vod_relevante, relev), color = Cor.ciano, fontSize = fonte, fontWeight = FontWeight.ExtraBold)
        }
        if (partes.isNotEmpty()) Text(partes.joinToString(" · "), color = Cor.textoSuave, fontSize = fonte, fontWeight = FontWeight.SemiBold, maxLines = 1)
        if (selo != null) {
            Text(
                selo, Modifier.border(1.dp, Cor.linha, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 1.dp),
                color = Cor.textoSuave, fontSize = fonte * 0.8f, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Botão das telas de VOD, com ícone opcional à esquerda. */
@Composable
fun BotaoVod(
    texto: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    tipoBotao: TipoBotaoVod = TipoBotaoVod.BRANCO,
    leadingIcon: ImageVector? = null,
    tamanhoTexto: TextUnit = 17.sp,
    padH: Dp = 28.dp,
    padV: Dp = 15.dp,
    espacoIcone: Dp = 10.dp,
    habilitado: Boolean = true,
) {
    // Pair order is (background, content colour).
    val (fundo, tinta) = when (tipoBotao) {
        TipoBotaoVod.BRANCO -> Cor.texto to Cor.fundo
        TipoBotaoVod.CIANO -> Cor.ciano to Cor.tinta
        TipoBotaoVod.VIDRO -> Color(0x1FF1F6FF) to Cor.texto
        TipoBotaoVod.CONTORNO -> Color.Transparent to Cor.texto
    }
    val forma = RoundedCornerShape(12.dp)
    // Disabled dims only the icon and text to 45%; the background stays.
    val cor = if (habilitado) tinta else tinta.copy(alpha = 0.45f)
    Row(
        modifier
            .focoTv(forma, tipoBotao == TipoBotaoVod.BRANCO)
            .clip(forma)
            .background(fundo)
            .then(if (tipoBotao == TipoBotaoVod.VIDRO || tipoBotao == TipoBotaoVod.CONTORNO) Modifier.border(1.dp, Cor.linha, forma) else Modifier)
            .clickable(enabled = habilitado, onClick = aoClicar)
            .padding(horizontal = padH, vertical = padV),
        horizontalArrangement = Arrangement.spacedBy(espacoIcone, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is 1.2× the text size taken as dp (17sp → 20.4dp), so it does not follow the
        // font scale.
        if (leadingIcon != null) Icon(leadingIcon, null, Modifier.size(tamanhoTexto.value.dp * 1.2f), tint = cor)
        Text(texto, color = cor, fontSize = tamanhoTexto, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

/** Coração de favorito: cheio quando [fav]. */
@Composable
fun BotaoCoracao(fav: Boolean, aoClicar: () -> Unit, tamanho: Dp) = BotaoCirculo(
    if (fav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
    stringResource(if (fav) R.string.componentes_vod_tirar_dos_favoritos else R.string.componentes_vod_favoritar),
    aoClicar, tamanho = tamanho, borda = Cor.linha, tamanhoIcone = tamanho * 0.45f,
)

/** Recado de tela vazia ou de erro, com um botão quando há [acao]. */
@Composable
fun MensagemVod(texto: String, modifier: Modifier = Modifier, acao: String? = null, aoAcao: () -> Unit = {}) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(texto, color = Cor.textoSuave, fontSize = 16.sp, textAlign = TextAlign.Center)
        if (acao != null) BotaoVod(acao, aoAcao, tipoBotao = TipoBotaoVod.VIDRO, tamanhoTexto = 15.sp, padH = 22.dp, padV = 11.dp)
    }
}

/** Capa de filme ou série com o nome e uma segunda linha por baixo, no [estilo] da grade. */
@Composable
fun CapaVod(
    item: Item,
    estilo: EstiloCapa,
    aoAbrir: () -> Unit,
    modifier: Modifier = Modifier,
    serie: Boolean = false,
    ano: String? = null,
    tipoContent: String? = null,
    subLabel: String? = null,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // tipoContent wins. Otherwise "SÉRIE" only when serie. Otherwise no label.
        CapaGrade(item, aoAbrir, cantos = estilo.raio, rotulo = tipoContent ?: "SÉRIE".takeIf { serie }, rotuloTamanho = estilo.selo)
        if (estilo.nome != null) {
            Text(
                Formatos.tituloLimpo(item.name), Modifier.padding(top = estilo.pad / 2), fontSize = estilo.nome,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        (subLabel ?: ano)?.let { Text(it, color = Cor.textoSuave, fontSize = estilo.linha2, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

/** Poster do TMDb para um item sem capa; só busca quando [pedir]. */
@Composable
fun posterDeReserva(item: Item, pedir: Boolean): State<String?> = produceState<String?>(null, item.id, pedir) {
    // Without pedir, or with TMDb off, the value stays null. Keyed on item.id and pedir, so a new
    // item or a new request starts over.
    if (!pedir || !AppPrefs.useTmdb) return@produceState
    val busca = if (item.kind == Kind.SERIES) "/search/tv" else "/search/movie"
    // The lookup runs off the main thread. Any failure or a missing poster leaves null, and the
    // image base is prefixed only to a path that came back.
    value = withContext(Dispatchers.IO) {
        runCatching { LeitorLogoTmdb.primeiroPoster(Tmdb.baixar(busca, "query" to Formatos.tituloLimpo(item.name))) }.getOrNull()
    }?.let { LeitorLogoTmdb.BASE_IMAGEM + it }
}

/**
 * A grade de um catálogo (filmes ou séries): categorias ao lado (chips no celular em pé) e as
 * capas da escolhida. Categorias adultas travadas pedem a senha; "Pesquisar" abre a busca.
 */
@Composable
fun GradeCatalogo(
    familia: Familia,
    xtream: Profile,
    kind: Kind,
    catId: String?,
    aoAbrir: (Item) -> Unit,
    aoBuscar: () -> Unit,
    voltar: () -> Unit,
    abas: @Composable (Modifier) -> Unit,
    aoPedirSenha: () -> Unit,
) {
    // The state is kept per kind, so switching between movies and series starts fresh.
    val e = rememberSaveable(kind, saver = EstadoGrade.saver(kind)) { EstadoGrade(kind) }
    val escala = LocalEscala.current
    val erroCats = stringResource(R.string.grade_vod_erro_categorias)
    val travado = !AdultGate.unlocked
    // Keyed on tentativa so "try again" reloads. catSel is set only when empty, so a reload keeps
    // the user's choice.
    LaunchedEffect(e, e.tentativa) {
        e.erro = null
        try {
            val cats = carregarCategorias(xtream, kind)
            e.cats = cats
            if (e.catSel == null) e.catSel = CategoriasVod.inicial(catId, NavMemo.cat[kind], cats, e.todos != null)
        } catch (c: CancellationException) {
            // Cancellation is rethrown, so a restart on key change is not shown as an error.
            throw c
        } catch (x: Exception) {
            e.erro = erroCats
        }
    }
    // Reruns on a new category or a retry, and remembers the choice in NavMemo for the next visit.
    LaunchedEffect(e, e.catSel, e.tentativa) {
        val id = e.catSel ?: return@LaunchedEffect
        NavMemo.cat[kind] = id
        // Cleared first so the loading state shows while fetching.
        e.lista = null
        e.lista = try {
            if (id == CategoriasVod.TODOS || id == CategoriasVod.RECENTES) {
                val todos = e.todos ?: Lista.tudo(xtream, kind).also { e.todos = it }
                CatalogoVod.resumo(kind, todos, System.currentTimeMillis() / 1000).let { e.novos = it.novos; e.contagem = it.contagem }
                if (id == CategoriasVod.TODOS) todos else NovosVod.recentes(todos)
            } else when (id) {
                CategoriasVod.CONTINUAR -> ProgressStore.recent(kind)
                CategoriasVod.FAVORITOS -> FavStore.ofKind(kind)
                else -> e.cats?.firstOrNull { it.id == id }?.let { carregarItensDaCategoria(xtream, kind, it) }.orEmpty()
            }
        } catch (c: CancellationException) {
            throw c
        } catch (x: Exception) {
            e.erro = erroCats
            // Failure yields an empty list, so the grid shows the error with its retry button.
            emptyList()
        }
    }
    // Liberada a senha, abre a categoria que a pediu.
    LaunchedEffect(AdultGate.unlocked) {
        // pinPara is cleared after use, so a later unlock does not jump again.
        if (AdultGate.unlocked) e.pinPara?.let { e.catSel = it; e.pinPara = null }
    }
    // The continue and favourites counts are read at each composition.
    val linhas = CategoriasVod.montar(
        kind, e.cats.orEmpty(), e.contagem, e.todos?.size, ProgressStore.recent(kind).size, FavStore.ofKind(kind).size,
        true, { AppPrefs.isHidden(kind, it) }, travado, AdultGate::isAdult,
    )
    val escolher: (String) -> Unit = { id ->
        val linha = linhas.firstOrNull { it.id == id }
        when {
            id == CategoriasVod.PESQUISAR -> aoBuscar()
            // A locked category is remembered in pinPara and chosen only once the password unlocks
            // it.
            linha?.bloqueada == true -> { e.pinPara = id; aoPedirSenha() }
            else -> e.catSel = id
        }
    }
    val colunas = GradeVod.colunas(familia, escala)
    val estilo = when (familia) {
        Familia.TV -> EstilosCapa.tv(colunas)
        Familia.CEL_EM_PE -> EstilosCapa.celEmPe
        Familia.CEL_DEITADO -> EstilosCapa.celDeitado
    }
    val lateral = GradeVod.modoCategorias(familia, escala) == ModoCategorias.LATERAL
    val grade: @Composable (Modifier) -> Unit = { m ->
        val lista = e.lista
        val visivel = lista?.let { OrdemVod.ordenar(CategoriasVod.semAdulto(it, travado, AdultGate::isAdult), e.ordem) }
        when {
            // Order matters: the error shows only when there is nothing to list; null means
            // loading; a filled list stays visible even with an error.
            e.erro != null && lista.isNullOrEmpty() -> MensagemVod(e.erro!!, m.padding(top = 60.dp), stringResource(R.string.grade_vod_tentar_de_novo)) { e.tentativa++ }
            visivel == null -> CarregandoEkko(stringResource(R.string.grade_vod_carregando), familia, m)
            visivel.isEmpty() -> MensagemVod(stringResource(R.string.grade_vod_nada_por_aqui), m.padding(top = 60.dp))
            else -> LazyVerticalGrid(
                GridCells.Fixed(colunas), m, contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 90.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Ids must be unique within the list, since Compose rejects duplicate lazy keys.
                items(visivel, key = { it.id }) { item ->
                    CapaVod(
                        item, estilo, { aoAbrir(item) }, serie = item.kind == Kind.SERIES && kind != Kind.SERIES,
                        ano = Formatos.anoDoNome(item.name), tipoContent = NovosVod.rotulo(kind).takeIf { item.id in e.novos },
                    )
                }
            }
        }
    }
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        Column(Modifier.fillMaxSize().padding(top = 16.dp)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                BotaoCirculo(Icons.Filled.ChevronLeft, stringResource(R.string.grade_vod_voltar), voltar)
                Text(
                    linhas.firstOrNull { it.id == e.catSel }?.nome.orEmpty(), Modifier.weight(1f),
                    fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Each tap moves to the next sort order.
                Pilula(e.ordem.rotulo, false, { e.ordem = e.ordem.proxima() })
            }
            if (lateral) {
                Row(Modifier.weight(1f).padding(top = 12.dp)) {
                    LazyColumn(Modifier.width(260.dp), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The side list shows icons and the lock; the chips show only the lock.
                        items(linhas, key = { it.id }) { c ->
                            Pilula(
                                (if (c.bloqueada) "🔒 " else c.icone.let { if (it.isEmpty()) "" else "$it " }) + c.nome,
                                c.id == e.catSel, { escolher(c.id) }, Modifier.fillMaxWidth(), contador = CategoriasVod.contador(c),
                            )
                        }
                    }
                    grade(Modifier.weight(1f).fillMaxSize())
                }
            } else {
                LazyRow(Modifier.padding(top = 12.dp), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips show the subset paraChips returns, not every row.
                    items(CategoriasVod.paraChips(linhas), key = { it.id }) { c ->
                        Pilula((if (c.bloqueada) "🔒 " else "") + c.nome, c.id == e.catSel, { escolher(c.id) }, contador = CategoriasVod.contador(c))
                    }
                }
                grade(Modifier.weight(1f).fillMaxSize())
            }
        }
        // The tabs are drawn over the grid. The grid's 90dp bottom padding keeps its last row
        // clear of them.
        abas(Modifier.align(Alignment.BottomCenter))
    }
}
