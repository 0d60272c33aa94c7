package com.brirotor.iptv.telas.aovivo

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.InlinePlayer
import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.Repo
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.Lembrete
import com.brirotor.iptv.dados.catalogoAoVivo
import com.brirotor.iptv.telas.comum.EstadoAoVivo
import com.brirotor.iptv.telas.comum.GradeEpg
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasAoVivoTv
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.focoTv
import java.util.Collections
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

// Peças compartilhadas da TV ao vivo: EPG, fallback de logo, foco e a estrela dos favoritos.

/** Vértices da estrela (5 pontas) num quadro 24×24 — desenhada à mão, sem drawable. */
private val PONTOS_ESTRELA = floatArrayOf(
    12f, 3f, 14.7f, 8.6f, 20.8f, 9.5f, 16.4f, 13.8f, 17.4f, 19.9f,
    12f, 17f, 6.6f, 19.9f, 7.6f, 13.8f, 3.2f, 9.5f, 9.3f, 8.6f,
)

/** Degradê de fundo do fallback de logo (canais sem arte). */
private val FundoSigla = Brush.linearGradient(listOf(CorAoVivo.logoClaro, Cor.fundoMeio))

/** Logos que falharam ao carregar nesta sessão: evita re-tentar a cada scroll. */
private val logosQuebradas: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

/** Relógio "agora" (epoch s), atualizado a cada 15 s. */
@Composable
fun rememberAgora(): State<Long> = produceState(System.currentTimeMillis() / 1000) {
    // The loop ends only when the composition leaves, which cancels produceState's coroutine at
    // the delay.
    while (true) {
        delay(15_000)
        value = System.currentTimeMillis() / 1000
    }
}

/** Programação de [canalId]: começa com o que já está guardado e depois é recarregada a cada
 *  [catalogoAoVivo.validadeEpgMs]. null quando não há canal ou ainda não há dados. */
@Composable
fun rememberProgramas(
    conta: Conta,
    canalId: String?,
    completo: Boolean,
): List<Programa>? {
    // Keyed on conta, canalId and completo, so switching channel resets to the stored programmes
    // for the new one instead of showing the previous channel's list.
    val progs = remember(conta, canalId, completo) {
        mutableStateOf(canalId?.let { catalogoAoVivo.programasGuardados(conta, it, completo) })
    }
    // Recarrega periodicamente enquanto o canal estiver na tela: o EPG muda com o tempo.
    LaunchedEffect(conta, canalId, completo) {
        // With no channel the state stays null and nothing is fetched.
        if (canalId == null) return@LaunchedEffect
        while (true) {
            // The first fetch runs immediately, before any delay, so the stored value is replaced
            // as soon as the effect starts.
            progs.value = catalogoAoVivo.programas(conta, canalId, completo)
            delay(catalogoAoVivo.validadeEpgMs)
        }
    }
    return progs.value
}

/** Tenta [requestFocus] a cada novo quadro, até [quadros] vezes; devolve true na primeira tentativa
 *  que não falhar e false se nenhuma der certo. */
suspend fun FocusRequester.focarQuandoPuder(quadros: Int = 20): Boolean {
    repeat(quadros) {
        withFrameNanos { }
        // runCatching turns a throwing requestFocus into a retry on the next frame instead of a
        // crash, so a target not yet attached just costs one more frame.
        if (runCatching { requestFocus() }.isSuccess) return true
    }
    return false
}

/** A estrela da guia: cheia (ouro) quando favorita, só o contorno na cor da barra fraca quando não. */
@Composable
fun Estrela(cheia: Boolean, tamanho: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(tamanho)) {
        // Scale from the 24×24 grid to the drawn size; using minDimension keeps the star inside a
        // non-square canvas, e.g. 48×36 px gives e = 1.5.
        val e = size.minDimension / 24f
        val caminho = Path().apply {
            moveTo(PONTOS_ESTRELA[0] * e, PONTOS_ESTRELA[1] * e)
            var i = 2
            while (i < PONTOS_ESTRELA.size) {
                lineTo(PONTOS_ESTRELA[i] * e, PONTOS_ESTRELA[i + 1] * e)
                i += 2
            }
            close()
        }
        // Filled stars get the fill first and then the round-joined outline in the same colour, so
        // the rim matches the unfilled star's thickness.
        if (cheia) drawPath(caminho, CorAoVivo.ouro)
        drawPath(
            caminho,
            color = if (cheia) CorAoVivo.ouro else CorAoVivo.barraFraca,
            style = Stroke(width = e * 1.6f, join = StrokeJoin.Round),
        )
    }
}

/**
 * Logo do canal usada nos cartões/modais do Ao vivo. Cai pras iniciais se a URL faltar ou quebrar.
 *
 * [fundoTransparente] = true deixa o fundo em volta da logo TRANSPARENTE (em vez do quadrado escuro padrão).
 */
@Composable
fun LogoCanal(
    item: Item,
    largura: Dp,
    altura: Dp,
    raio: Dp,
    fonteSigla: TextUnit,
    modifier: Modifier = Modifier,
    fundoTransparente: Boolean = false,
    soLogo: Boolean = false,
) {
    // Keyed on the name only, so the initials are not recomputed on every recomposition.
    val sigla = remember(item.name) { EstadoAoVivo.sigla(item.name) }

    // Opções em ordem: a logo do item (se não vazia) e depois a logo de reserva do Repo, sem repetir.
    // A primeira que ainda não quebrou é a usada; cada falha avança pra próxima.
    val opcoes = remember(item.logo, item.name) {
        // A blank logo is dropped, and distinct() keeps the same URL from being tried twice when
        // the fallback equals the item's logo.
        listOfNotNull(item.logo?.takeIf { it.isNotBlank() }, Repo.logoFallback(item.name)).distinct()
    }
    // Keyed on opcoes so the failure count starts over when the item's logo or name changes.
    var falhas by remember(opcoes) { androidx.compose.runtime.mutableIntStateOf(0) }
    // Bumping falhas after a failure re-runs this choice; logosQuebradas is kept outside this
    // composable, so a URL that broke once is skipped here and in every other logo that lists it.
    val url = remember(falhas, opcoes) { opcoes.firstOrNull { it !in logosQuebradas } }

    Box(
        modifier = modifier.size(largura, altura).clip(RoundedCornerShape(raio))
            .then(if (fundoTransparente || soLogo) Modifier else Modifier.background(brush = FundoSigla)),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            // sem URL válida → iniciais
            if (soLogo) {
                // In soLogo mode the outer Box has no background, so the initials bring their own
                // dark fill.
                Box(Modifier.fillMaxSize().background(brush = FundoSigla), contentAlignment = Alignment.Center) {
                    SiglaCanal(sigla, fonteSigla)
                }
            } else {
                SiglaCanal(sigla, fonteSigla)
            }
        } else {
            // The callback records the broken URL before counting the failure, so the next pick
            // already excludes it.
            ImagemLogo(url, sigla, fonteSigla, fundoTransparente, soLogo) { quebrada ->
                logosQuebradas.add(quebrada)
                falhas++
            }
        }
    }
}

@Composable
private fun SiglaCanal(sigla: String, fonte: TextUnit) {
    Text(sigla, color = Cor.texto, fontSize = fonte, fontWeight = FontWeight.ExtraBold, maxLines = 1)
}

@Composable
fun PreviaCanal(
    canal: Item?,
    modifier: Modifier,
    raio: Dp,
    selo: TextUnit,
    seloPad: PaddingValues = PaddingValues(horizontal = 9.dp, vertical = 4.dp),
    seloMargem: Dp = 12.dp,
    rodapeTv: Boolean = false,
    aoTelaCheia: (() -> Unit)? = null,
    /** Quando falso, a prévia fica parada: fundo + logo, SEM tocar o canal. */
    tocar: Boolean = true,
) {
    // The clip applies to every child, so the player, the placeholder and the gradient strip all
    // share the rounded corners given by raio.
    Box(modifier.clip(RoundedCornerShape(raio))) {
        // Sem tocar: exibe só fundo + logo, sem abrir o stream do canal.
        InlinePlayer(
            canal?.url?.takeIf { tocar },
            Modifier.fillMaxSize(),
            true,
        )
        // The placeholder is drawn over the player whenever nothing plays, either because there is
        // no channel or because tocar is false, so the preview shows background and logo instead
        // of an empty player.
        if (canal == null || !tocar) {
            Box(Modifier.matchParentSize().fundoPrevia(), contentAlignment = Alignment.Center) {
                // With a null channel the placeholder is only the background, with no logo.
                if (canal != null) LogoCanal(canal, 96.dp, 64.dp, 10.dp, 20.sp)
            }
        }
        // The live badge appears only when a channel exists, even if it is not playing.
        if (canal != null) {
            SeloAoVivo(
                fonte = selo,
                modifier = Modifier.align(Alignment.TopStart).padding(seloMargem),
                pad = seloPad,
            )
        }
        // Faixa-legenda no TV com logo e nome do canal.
        if (rodapeTv && canal != null) {
            // The gradient runs from fully transparent to mostly opaque in the same color, so the
            // strip fades into the video above it and the text stays readable at the bottom.
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0x0006223F), Color(0xE606223F)),
                        ),
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The logo drops its own background here because it sits on the gradient strip.
                LogoCanal(canal, 46.dp, 30.dp, 6.dp, 11.sp, Modifier.padding(end = 4.dp), fundoTransparente = true)
                // Weight 1f lets the name take the leftover width and end in an ellipsis, so the
                // hint on the right keeps its full size.
                Text(
                    text = canal.name,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "OK",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0x26F1F6FF))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
                Text(
                    stringResource(R.string.pecas_ao_vivo_tela_cheia_2),
                    color = Cor.textoSuave,
                    fontSize = 12.sp,
                )
            }
        }
        // Canto inferior direito da prévia: entra em tela cheia.
        if (aoTelaCheia != null && canal != null) {
            // This sits in the same bottom corner as the TV strip, so it is drawn after the strip
            // and stays on top when both are shown.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(CorAoVivo.botaoEscuro)
                    .clickable(
                        onClickLabel = stringResource(R.string.pecas_ao_vivo_tela_cheia),
                        onClick = aoTelaCheia,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon and the click share one description text, so screen readers announce
                // the same action for both.
                Icon(
                    Icons.Filled.Fullscreen,
                    contentDescription = stringResource(R.string.pecas_ao_vivo_tela_cheia),
                    tint = Cor.texto,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

// A pill-shaped button with an optional icon and text.
@Composable
fun BotaoPilula(
    texto: String,
    aoClicar: () -> Unit,
    fundo: Color,
    tinta: Color,
    borda: Color,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 14.sp,
    h: Dp = 22.dp,
    v: Dp = 11.dp,
    forma: Shape = RoundedCornerShape(percent = 50),
    peso: FontWeight = FontWeight.Bold,
    habilitado: Boolean = true,
    quebra: Boolean = false,
    icone: ImageVector? = null
) {
    // When disabled, text and icon keep the tint but at 45% opacity; clicks are also turned off
    // below, while focus styling still applies.
    val cor = if (habilitado) tinta else tinta.copy(alpha = 0.45f)
    // Modifier order matters: clip comes before background so the fill follows the shape, and
    // padding comes last so the click area covers the whole pill.
    Box(
        modifier = modifier
            .focoTv(forma, fundo == Cor.texto)
            .clip(forma)
            .background(fundo)
            .border(1.dp, borda, forma)
            .clickable(enabled = habilitado, onClick = aoClicar)
            .padding(horizontal = h.esc(), vertical = v.esc()),
        contentAlignment = Alignment.Center
    ) {
        // The 6 dp gap is only used when an icon is present.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (icone != null) {
                // Converts the text size from sp to dp with the current density, so the icon
                // scales with the user's font scale, e.g. 14.sp at scale 1.0 gives a 16.8 dp icon.
                val cd = LocalDensity.current
                // Icon is 20% larger than the text size
                val tamDp = with(cd) { tamanho.toDp() }
                Icon(
                    icone,
                    contentDescription = null,
                    modifier = Modifier.size((tamDp.value * 1.2f).dp),
                    tint = cor
                )
            }
            // With quebra set, the label may wrap to two centred lines; otherwise it stays on one
            // line.
            Text(
                texto,
                color = cor,
                fontSize = tamanho,
                fontWeight = peso,
                textAlign = if (quebra) TextAlign.Center else TextAlign.Unspecified,
                maxLines = if (quebra) 2 else 1
            )
        }
    }
}

/** Data e hora atuais, lado a lado. */
@Composable
internal fun DataEHora(
    agora: Long,
    fonteData: TextUnit,
    fonteHora: TextUnit,
    modifier: Modifier = Modifier,
    espaco: Dp = 14.dp,
) {
    // The default time zone is read once and kept across recompositions, so a zone change while
    // this stays on screen is not picked up until it leaves composition.
    val fuso = remember { TimeZone.getDefault() }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(espaco),
    ) {
        // Both texts use the same instant and zone, so the day and the hour never disagree at
        // midnight.
        Text(
            text = GradeEpg.diaPorExtenso(agora, fuso),
            color = Cor.textoSuave,
            fontSize = fonteData,
        )
        // The hour is bold and uses the main text color, which sets it apart from the softer date
        // beside it.
        Text(
            text = GradeEpg.hora(agora, fuso),
            color = Cor.texto,
            fontSize = fonteHora,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Reminder strip for a show that is about to start or has started, with a watch button and a close button.
@Composable
fun FaixaLembrete(
    l: Lembrete,
    agora: Long,
    tv: Boolean,
    podeAssistir: Boolean,
    aoAssistir: () -> Unit,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The default time zone is read once and kept across recompositions, so later changes to it do
    // not reach an open strip.
    val fuso = remember { TimeZone.getDefault() }
    val focoFechar = remember { FocusRequester() }
    // On TV, move focus to the first button as soon as the strip shows.
    if (tv) LaunchedEffect(l) { focoFechar.focarQuandoPuder() }
    // While the strip is shown, Back closes it through aoFechar instead of reaching earlier
    // handlers.
    BackHandler(onBack = aoFechar)
    val forma = RoundedCornerShape(14.dp)
    // Before l.inicio the text says it starts at that hour, from then on that it started at it;
    // the hour is formatted in the device's default time zone.
    val quando = stringResource(if (agora < l.inicio) R.string.pecas_ao_vivo_comeca_as else R.string.pecas_ao_vivo_comecou_as) + GradeEpg.hora(l.inicio, fuso)
    Row(
        modifier = modifier
            .widthIn(max = 720.dp)
            .clip(forma)
            .background(Cor.fundo)
            .border(1.dp, Cor.ciano, forma)
            .padding(horizontal = 18.dp, vertical = 12.dp)
            .then(if (tv) Modifier.prendeFoco() else Modifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("⏰", fontSize = 22.sp)
        // With weight and fill = false the texts shrink and ellipsize when space is short but do
        // not stretch, so the buttons stay visible within the 720 dp limit.
        Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stringResource(R.string.pecas_ao_vivo_vai_comecar, l.titulo),
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "$quando no ${l.canalNome}",
                fontSize = 13.sp, color = Cor.textoSuave, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (podeAssistir) {
            Botao(
                texto = stringResource(R.string.pecas_ao_vivo_assistir),
                aoClicar = aoAssistir,
                modifier = Modifier.focusRequester(focoFechar),
                forma = RoundedCornerShape(10.dp),
                preenchimento = PaddingValues(horizontal = 16.dp, vertical = 9.dp),
                tamanho = 14.sp,
            )
        }
        // Exactly one button holds focoFechar: Assistir when it is shown, otherwise this close
        // button, so the initial focus request always has a target.
        Botao(
            texto = stringResource(R.string.pecas_ao_vivo_fechar),
            aoClicar = aoFechar,
            modifier = if (podeAssistir) Modifier else Modifier.focusRequester(focoFechar),
            estilo = EstiloBotao.Vidro,
            forma = RoundedCornerShape(10.dp),
            preenchimento = PaddingValues(horizontal = 16.dp, vertical = 9.dp),
            tamanho = 14.sp,
        )
    }
}

/**
 * Mostra um texto na vertical.
 *
 * O conteúdo é medido com largura máxima igual à altura disponível; o layout troca largura por
 * altura, centraliza o conteúdo nessa área trocada e então tudo é girado -90°.
 */
internal fun Modifier.textoEmPe(): Modifier = this
    .layout { medida, limites ->
        val p = medida.measure(Constraints(maxWidth = limites.maxHeight))
        layout(p.height, p.width) {
            // Shifting by half the width/height difference centres the measured content in the
            // swapped box, so after the -90° rotation about the centre it fills the box exactly.
            // Example: width 100, height 20 gives an offset of (-40, 40).
            p.place(-(p.width - p.height) / 2, (p.width - p.height) / 2)
        }
    }
    .rotate(-90f)

/** Pinta só o limite à DIREITA, com 1dp de largura. */
internal fun Modifier.linhaDireita(cor: Color = Cor.linha): Modifier = this.drawBehind {
    // The rectangle starts one line-width in from the right edge so it stays inside the drawn
    // bounds.
    val g = 1.dp.toPx()
    drawRect(cor, topLeft = Offset(size.width - g, 0f), size = Size(g, size.height))
}

/** Pinta só o limite à ESQUERDA, com 1dp de largura. */
internal fun Modifier.linhaEsquerda(cor: Color = Cor.linha): Modifier = this.drawBehind {
    drawRect(cor, size = Size(1.dp.toPx(), size.height))
}

/** Pinta só a linha do TOPO, com 1dp de altura. */
internal fun Modifier.linhaTopo(cor: Color = Cor.linha): Modifier = this.drawBehind {
    drawRect(cor, size = Size(size.width, 1.dp.toPx()))
}

/**
 * Impede que o foco saia do grupo: a saída é cancelada (focusProperties) e o conjunto inteiro
 * vira um grupo de foco (focusGroup).
 */
@OptIn(ExperimentalComposeUiApi::class)
public fun Modifier.prendeFoco(): Modifier = this
    .focusProperties { exit = { FocusRequester.Cancel } }
    .focusGroup()

/**
 * "A Seguir" construído com SubcomposeLayout.
 *
 * Mede o cabeçalho e a altura de cada programa na largura exata, calcula quantos programas cabem
 * na altura disponível e compõe só esses, empilhados a partir do topo.
 */
@Composable
internal fun ASeguirLinhaDoTempo(
    proximos: List<Programa>,
    agora: Long,
    modifier: Modifier = Modifier,
    // Tamanhos de fonte.
    fonte: TextUnit = 14.sp,
    fonteSelo: TextUnit = 12.sp,
    fonteRotulo: TextUnit = 11.sp,
) {
    // Remembered so the default zone is read once per composition entry, not on every measure
    // pass.
    val fuso = remember { TimeZone.getDefault() }

    SubcomposeLayout(modifier = modifier) { constraints ->
        val largura = constraints.maxWidth
        // Fixed width, open height: every piece measures at the exact column width, so the heights
        // found in (b) match the rows composed in (c).
        val solto = Constraints(minWidth = largura, maxWidth = largura)

        // (a) cabeçalho.
        val cabecalho: List<Placeable> = subcompose(
            "cab",
        ) { CabecalhoASeguir(fonteRotulo)() }.map { it.measure(solto) }
        val alturaCabecalho = cabecalho.fold(0) { acc, p -> acc + p.height }

        // (b) altura de cada programa na largura exata; só as alturas são guardadas.
        val alturas: List<Int> = subcompose(
            "medir",
        ) { TodasLinhasASeguir(proximos, agora, fuso, fonte, fonteSelo)() }.map { it.measure(solto).height }

        // Quantos cabem na altura disponível. Sem altura limitada, mostra todos.
        val aCabem = if (constraints.hasBoundedHeight) {
            // The header counts against the available height before any programme does, so a tall
            // header can leave room for zero items.
            RegrasAoVivoTv.quantosCabem(alturaCabecalho, alturas, constraints.maxHeight)
        } else {
            proximos.size
        }

        // Nothing fits, so the header is dropped as well; the layout takes the minimum height
        // rather than showing a header with no programmes under it.
        if (aCabem == 0) {
            layout(largura, constraints.minHeight) {}
        } else {
            // (c) compõe só os N que cabem.
            val itens = subcompose(
                "linhas",
            ) { LinhasASeguirQueCabem(proximos, aCabem, agora, fuso, fonte, fonteSelo)() }.map { it.measure(solto) }
            // The heights are summed again from the rows actually composed, not from the (b)
            // values, so the placed total always matches what is drawn.
            val alturaItens = itens.fold(0) { acc, p -> acc + p.height }
            val total = alturaCabecalho + alturaItens
            // The total may exceed minHeight but never drops below it.
            layout(largura, maxOf(total, constraints.minHeight)) {
                // Empilha cabeçalho e linhas no eixo Y, partindo do topo.
                var y = 0
                (cabecalho + itens).forEach { p ->
                    p.place(0, y)
                    y += p.height
                }
            }
        }
    }
}

@androidx.compose.runtime.Composable
internal fun LinhaASeguir(
    p: Programa,
    agora: Long,
    fuso: TimeZone,
    primeiro: Boolean,
    ultimo: Boolean,
    fonte: TextUnit,
    fonteSelo: TextUnit,
) {
    // IntrinsicSize.Min lets the marker's fillMaxHeight take the text's height, so the spine of
    // adjacent rows meets edge to edge.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marcador vertical (pontinho) com espinha.
        Box(
            Modifier
                .width(12.dp.esc())
                .fillMaxHeight()
                .drawBehind {
                    // The spine runs top to bottom through the marker column; on the first row it
                    // starts at the vertical middle and on the last row it stops there, so the
                    // line joins the dots without overshooting the list. With 40px height: first
                    // row draws 20..40, middle rows 0..40, last row 0..20.
                    val espessura = 1.dp.toPx()
                    val meio = size.height / 2
                    val topo = if (primeiro) meio else 0f
                    val fim = if (ultimo) meio else size.height
                    // A row that is both first and last gives topo == fim, so no spine is drawn
                    // and only the dot shows.
                    if (fim > topo) {
                        drawRect(
                            color = Cor.linha,
                            topLeft = androidx.compose.ui.geometry.Offset(size.width / 2 - espessura / 2, topo),
                            size = androidx.compose.ui.geometry.Size(espessura, fim - topo),
                        )
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The first row is highlighted with a filled, larger dot; later rows get a hollow ring
            // whose background colour hides the spine behind it.
            if (primeiro) {
                Box(
                    Modifier
                        .size(10.dp.esc())
                        .clip(CircleShape)
                        .background(Cor.ciano),
                )
            } else {
                Box(
                    Modifier
                        .size(8.dp.esc())
                        .clip(CircleShape)
                        .background(Cor.fundo)
                        .border(1.5.dp, Cor.rotulo, CircleShape),
                )
            }
        }
        // Tabular figures keep every time the same width, so titles line up down the list.
        Text(
            GradeEpg.hora(p.inicio, fuso),
            Modifier.padding(vertical = 3.dp),
            fontSize = fonte,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum"),
        )
        // Weight makes the title take the leftover width and ellipsize, leaving room for the time
        // and badge.
        Text(
            p.titulo,
            Modifier.weight(1f),
            fontSize = fonte,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The badge text depends on whether this is the first row; the "em" string is passed in
        // because the rule holds no resources of its own.
        val selo = RegrasAoVivoTv.selo(p, agora, primeiro, stringResource(R.string.ao_vivo_selo_em))
        if (primeiro) {
            Text(
                selo,
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(CorAoVivo.chipFundo)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Cor.texto,
                fontSize = fonteSelo,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        } else {
            Text(selo, color = Cor.textoSuave, fontSize = fonteSelo, maxLines = 1)
        }
    }
}

/** A imagem da logo de [url]; até carregar, as iniciais ficam à vista. Uma falha devolve a URL a [aoFalhar]. */
@Composable
private fun ImagemLogo(
    url: String,
    sigla: String,
    fonteSigla: TextUnit,
    fundoTransparente: Boolean,
    soLogo: Boolean,
    aoFalhar: (String) -> Unit,
) {
    var carregou by remember(url) { mutableStateOf(false) }
    if (!carregou && !fundoTransparente && !soLogo) SiglaCanal(sigla, fonteSigla)
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.fillMaxSize().padding(if (soLogo) 0.dp else 6.dp),
        contentScale = if (soLogo) ContentScale.Crop else ContentScale.Fit,
        onSuccess = { carregou = true },
        onError = { aoFalhar(url) },
    )
}

/** Fundo da prévia parada: o mesmo degradê das iniciais. */
fun Modifier.fundoPrevia(): Modifier = background(brush = FundoSigla)

/** Selo vermelho "Ao vivo". */
@Composable
fun SeloAoVivo(
    fonte: TextUnit,
    modifier: Modifier = Modifier,
    pad: PaddingValues = PaddingValues(horizontal = 9.dp, vertical = 4.dp),
) {
    Text(
        stringResource(R.string.pecas_ao_vivo_ao_vivo).uppercase(),
        modifier.clip(RoundedCornerShape(6.dp)).background(CorAoVivo.vermelho).padding(pad),
        color = Cor.texto,
        fontSize = fonte,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
    )
}

/** Barra de progresso: [progresso] (0..1) em [cor] sobre [fundo]. */
@Composable
fun BarraProgresso(progresso: Float, cor: Color, altura: Dp, modifier: Modifier = Modifier, fundo: Color = CorAoVivo.trilho) {
    Box(modifier.height(altura).clip(RoundedCornerShape(altura / 2)).background(fundo)) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(progresso.coerceIn(0f, 1f)).background(cor))
    }
}
