/*
 * Shared Compose building blocks for the app's screens: radial gradient backgrounds, TV focus
 * rings, halos and dashed borders, the brand logo, an uppercase label, a button, a labelled text
 * field and a clock. The radial helpers build a PinturaRadial with pinturaRadial and draw it with
 * pintar. The logo path runs from LocalLogoMarca through fonteDaLogo into rememberLogoRemota,
 * which reads the process-wide holders LogoCarregada and EsperaDaLogo. acompanharCarga then races
 * the download against PRAZO_LOGO_REMOTA_MS, and Marca uses the resulting SituacaoLogo to choose
 * an empty box, the remote image or the embedded one. CampoRotulado passes focus, click, back and
 * keyboard events to an EstadoCampo and carries out the focus moves it returns.
 */
package com.brirotor.iptv.tema

import android.content.Context
import android.content.res.Resources
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.brirotor.iptv.R
import com.brirotor.iptv.distribuicao.MarcaApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Tempo máximo de espera pela logo remota antes de mostrar a embutida.
const val PRAZO_LOGO_REMOTA_MS = 1500L

internal val AzulNoite = Color(0xFF082A55)
internal val AzulBorda = Color(0xFF041629)

// Anel de foco: espessura e folga em dp.
private val ESPESSURA_FOCO = 3.dp
/**
 * Added to ESPESSURA_FOCO for the outer ring on light backgrounds, so that border is 5dp against
 * 3dp for the inner one.
 */
private val FOLGA_FOCO = 2.dp

// URL da logo definida para a marca; nulo usa a logo embutida.
val LocalLogoMarca = staticCompositionLocalOf<String?> { null }

// Endereço http(s) válido o bastante para mandar ao Coil. Qualquer coisa fora
// disso (vazio ou sem esquema http) é tratada como "não definida": a logo
// embutida entra na hora, sem tentar abrir um endereço que nem existe.
private val UrlLogo = Regex("^https?://\\S+$", RegexOption.IGNORE_CASE)

// Cor do texto de dica do campo vazio.
private val CorDica = Color(0xFF757575)

/**
 * Decoded remote logos, read by URL in rememberLogoRemota and given to CargaDaLogo, so a URL that
 * has already loaded starts as PRONTA without waiting.
 */
private val LogoCarregada = CacheUnico<ImageBitmap>()

// Situação final (falhou ou tempo esgotado) da primeira espera por URL.
private val EsperaDaLogo = CacheUnico<SituacaoLogo>()

// A logo embutida é a MESMA para sempre: decodificada uma vez e reutilizada.
private val LogoEmbutida = CacheUnico<ImageBitmap>()
/**
 * All downloads through carregarLogoMarca pass through this object, which is built over
 * LogoCarregada.
 */
private val CargaDaLogo = CargaUmaPorVez(LogoCarregada)

/* ----------------------------------------
 * Gradientes radiais
 * ---------------------------------------- */

internal fun pinturaRadial(
    largura: Float,
    altura: Float,
    cx: Float,
    cy: Float,
    paradas: Array<out Pair<Float, Color>>,
    circulo: Boolean,
): PinturaRadial? {
    // With no colour stops there is nothing to paint, so callers get null and draw nothing.
    if (paradas.isEmpty()) { return null }
    // cx and cy are fractions of the area. For a 200x100 area with cx 0.5 and cy 0.25 the centre
    // is (100, 25).
    val centro = Offset(largura * cx, altura * cy)
    val (rx, ry) = GeometriaCss.raios(largura, altura, centro.x, centro.y, circulo)
    // A zero radius, for example from a zero-width area, gives no gradient, and callers skip the
    // drawing.
    if (rx > 0f && ry > 0f) {
        // The brush is built as a circle of radius rx. The third argument is ry/rx: rx 100 and ry
        // 50 give 0.5, used later as the vertical scale.
        return PinturaRadial(Brush.radialGradient(*paradas, center = centro, radius = rx), centro, ry / rx)
    }
    return null
}

// Pinta o gradiente circular esticado na vertical pelo fator k (elipse).
internal fun DrawScope.pintar(p: PinturaRadial) {
    val largura = size.width
    // GeometriaCss supplies the top and height of the rectangle drawn in the scaled coordinate
    // space.
    val (topo, altura) = GeometriaCss.faixaNaEscala(size.height, p.centro.y, p.k)
    // Scaling around the centre keeps the gradient's centre fixed while its vertical extent
    // shrinks or grows.
    scale(scaleX = 1f, scaleY = p.k, pivot = p.centro) {
        drawRect(brush = p.pincel, topLeft = Offset(0f, topo), size = Size(largura, altura))
    }
}

/**
 * Draws the gradient as an ellipse, with independent horizontal and vertical radii, directly
 * inside a draw scope.
 */
fun DrawScope.elipseRadial(cx: Float, cy: Float, vararg paradas: Pair<Float, Color>) {
    val radial = pinturaRadial(size.width, size.height, cx, cy, paradas, false)
    if (radial != null) { pintar(radial) }
}

/**
 * Same as elipseRadial, but passes circulo = true so GeometriaCss computes equal radii.
 */
fun DrawScope.circuloRadial(cx: Float, cy: Float, vararg paradas: Pair<Float, Color>) {
    val radial = pinturaRadial(size.width, size.height, cx, cy, paradas, true)
    if (radial != null) { pintar(radial) }
}

/**
 * drawWithCache builds the brush once per size and reuses it on each redraw until the size
 * changes.
 */
fun Modifier.fundoElipse(cx: Float, cy: Float, vararg paradas: Pair<Float, Color>): Modifier = drawWithCache {
    val p = pinturaRadial(size.width, size.height, cx, cy, paradas, false)
    onDrawBehind {
        if (p != null) { pintar(p) }
    }
}

/**
 * composed is needed because the gradient depends on LocalTv, which can only be read during
 * composition.
 */
fun Modifier.fundoAzul(escuro: Boolean = false): Modifier = composed {
    val d = Fundos.azul(LocalTv.current, escuro)
    fundoElipse(d.cx, d.cy, *d.paradas.toTypedArray())
}

/**
 * The painting logic lives in the PintarFundoCarregando factory. This is only the modifier entry
 * point.
 */
fun Modifier.fundoCarregando(): Modifier = composed(factory = PintarFundoCarregando)

/* ----------------------------------------
 * Foco, halo e bordas
 * ---------------------------------------- */

fun Modifier.focoTv(forma: Shape, sobreClaro: Boolean = false): Modifier = composed {
    // Each element using this modifier gets its own remembered focus flag.
    var focado by remember { mutableStateOf(false) }
    // hasFocus also counts a focused descendant, so a container shows the ring while any child
    // inside it holds focus.
    onFocusChanged { focado = it.isFocused || it.hasFocus }
        .focoTv(focado, forma, sobreClaro)
}

// Sobre fundo claro o anel ganha um segundo anel da cor de fundo por fora.
fun Modifier.focoTv(focado: Boolean, forma: Shape, sobreClaro: Boolean = false): Modifier = when {
    // With no focus the modifier chain is returned unchanged, so no border is added.
    !focado -> this
    sobreClaro -> border(ESPESSURA_FOCO, Cor.texto, forma)
        .border(ESPESSURA_FOCO + FOLGA_FOCO, Cor.fundo, forma)
    else -> border(ESPESSURA_FOCO, Cor.texto, forma)
}

fun Modifier.halo(cor: Color, largura: Dp, raio: Dp, afastar: Dp = 0.dp): Modifier = drawBehind {
    // A transparent colour or a non-positive width would draw nothing visible, so the method
    // returns early.
    if (cor.alpha == 0f || largura <= 0.dp) { return@drawBehind }
    val w = largura.toPx()
    // GeometriaCss.halo returns the distance a by which the stroke sits outside the bounds and the
    // corner radius r.
    val (a, r) = GeometriaCss.halo(w, afastar.toPx(), raio.toPx())
    // The rectangle grows by a on every side: for a 100x40 element and a = 4 it is drawn at (-4,
    // -4) with size 108x48.
    drawRoundRect(
        color = cor,
        topLeft = Offset(-a, -a),
        size = Size(size.width + 2 * a, size.height + 2 * a),
        cornerRadius = CornerRadius(r),
        style = Stroke(w),
    )
}

/**
 * Draws a dashed rounded outline fully inside the element's bounds.
 */
fun Modifier.bordaTracejada(cor: Color, raio: Dp, largura: Dp = 2.dp): Modifier = drawBehind {
    val l = largura.toPx()
    // Subtracting the stroke width and offsetting by l/2 keeps the whole stroke inside: for 100x40
    // and l = 2 the path is 98x38 at (1, 1).
    val w = size.width - l
    val h = size.height - l
    // Zero or negative sizes would produce an invalid path, so nothing is drawn.
    if (l <= 0f || w <= 0f || h <= 0f) { return@drawBehind }
    // O traço fica centrado na borda: o raio interno desconta meia espessura.
    val r = (raio.toPx() - l / 2).coerceIn(0f, minOf(w, h) / 2)
    // The dash lengths come from the stroke width, the dp width and the path perimeter, presumably
    // so the dashes close evenly around the corner.
    val intervalos = GeometriaCss.tracejado(l, largura.value, GeometriaCss.perimetro(w, h, r))
    // With no intervals the stroke has no path effect and is drawn solid.
    val efeito = if (intervalos != null) { PathEffect.dashPathEffect(intervalos) } else { null }
    drawRoundRect(
        color = cor,
        topLeft = Offset(l / 2, l / 2),
        size = Size(w, h),
        cornerRadius = CornerRadius(r),
        style = Stroke(width = l, pathEffect = efeito),
    )
}

/* ----------------------------------------
 * Logo da marca
 * ---------------------------------------- */

fun fonteDaLogo(url: String?): FonteLogo {
    // Null becomes an empty string, and surrounding spaces are removed before the check.
    val u = url?.trim() ?: ""
    // A padded http or https value with no inner spaces becomes Remota with the trimmed text.
    // Empty text, or text with another scheme or with inner whitespace, becomes Embutida.
    return if (UrlLogo.matches(u)) { FonteLogo.Remota(u) } else { FonteLogo.Embutida }
}

/**
 * Failure, timeout and no URL all show the embedded logo. Only CARREGANDO keeps the box empty.
 */
fun logoNaMarca(s: SituacaoLogo): LogoNaMarca = when (s) {
    SituacaoLogo.SEM_URL, SituacaoLogo.FALHOU, SituacaoLogo.TEMPO_ESGOTADO -> LogoNaMarca.EMBUTIDA
    SituacaoLogo.CARREGANDO -> LogoNaMarca.VAZIA
    SituacaoLogo.PRONTA -> LogoNaMarca.REMOTA
}

// Uma espera que já falhou ou esgotou para a mesma URL não volta a reservar a caixa.
fun situacaoInicial(fonte: FonteLogo, jaCarregada: Boolean, anterior: SituacaoLogo?): SituacaoLogo = when {
    // The checks are ordered: a non-remote source always wins, then an image already present, then
    // an earlier failure or timeout, and only after that does a new wait begin.
    fonte !is FonteLogo.Remota -> SituacaoLogo.SEM_URL
    jaCarregada -> SituacaoLogo.PRONTA
    anterior == SituacaoLogo.FALHOU -> SituacaoLogo.FALHOU
    anterior == SituacaoLogo.TEMPO_ESGOTADO -> SituacaoLogo.TEMPO_ESGOTADO
    else -> SituacaoLogo.CARREGANDO
}

/**
 * Runs when the load returns. A result always wins, even after a timeout. A miss becomes FALHOU
 * only while still waiting, so an existing TEMPO_ESGOTADO is kept.
 */
private fun aposCarga(atual: SituacaoLogo, chegou: Boolean): SituacaoLogo = when {
    chegou -> SituacaoLogo.PRONTA
    atual == SituacaoLogo.CARREGANDO -> SituacaoLogo.FALHOU
    else -> atual
}

/**
 * The deadline only ends an active wait. PRONTA or FALHOU already set by the load are left as they
 * are.
 */
internal fun aposPrazo(atual: SituacaoLogo): SituacaoLogo =
    if (atual == SituacaoLogo.CARREGANDO) { SituacaoLogo.TEMPO_ESGOTADO } else { atual }

/**
 * Runs the load and, when starting in CARREGANDO, a parallel deadline job. Both share one
 * AtomicReference holding the current situation, and aoMudar receives each change.
 */
suspend fun <T> acompanharCarga(
    inicial: SituacaoLogo,
    prazoMs: Long,
    carrega: suspend () -> T?,
    aoMudar: (SituacaoLogo, T?) -> Unit,
) {
    // coroutineScope waits for its children, so this function returns only after the deadline job
    // finishes or is cancelled.
    coroutineScope {
        val atual = AtomicReference<SituacaoLogo?>(inicial)
        // Só quem ainda espera corre contra o prazo.
        val prazo = if (inicial == SituacaoLogo.CARREGANDO) {
            // The deadline job receives the same reference and callback, so what it records is
            // visible when the load ends.
            launch(block = EsperarPrazoCarga(prazoMs, atual, aoMudar))
        } else {
            null
        }
        val resultado = try {
            // Any exception other than cancellation counts as a missing result (null).
            carrega()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving composition still stops the coroutine
            // instead of being taken as a failed load.
            throw e
        } catch (e: Exception) {
            null
        }
        // Without this cancel, a load that finishes early would still keep the scope open until
        // the deadline.
        prazo?.cancel()
        // The result is combined with whatever the reference holds now, which may already differ
        // from the starting situation.
        val nova = aposCarga(atual.get() as SituacaoLogo, resultado != null)
        // Callers are notified on any change and on every arrived image. Example: the reference
        // holds TEMPO_ESGOTADO and the load fails, so aposCarga keeps TEMPO_ESGOTADO and no call
        // is made.
        if (nova != atual.get() || resultado != null) {
            atual.set(nova)
            aoMudar(nova, resultado)
        }
    }
}

/**
 * Uses the fixed key "embutida", so the drawable resource is decoded only on the first call.
 */
private fun logoEmbutida(recursos: Resources): ImageBitmap =
    LogoEmbutida.pegarOuGuardar("embutida") {
        val imagem = ImageBitmap.imageResource(recursos, R.drawable.marca_ekko_play)
        // Flags the bitmap for mipmaps so the logo drawn much smaller than its pixel size scales
        // more smoothly.
        imagem.asAndroidBitmap().setHasMipMap(true)
        imagem
    }

suspend fun carregarLogoMarca(contexto: Context, url: String?): ImageBitmap? {
    // Anything that is not a valid http(s) URL returns null at once, with no network access.
    val fonte = fonteDaLogo(url) as? FonteLogo.Remota ?: return null
    // The application context is passed so the download never holds a reference to the calling
    // Activity.
    return CargaDaLogo.carregar(fonte.url) { baixarLogo(contexto.applicationContext, fonte.url) }
}

private suspend fun baixarLogo(contexto: Context, url: String): ImageBitmap? =
    try {
        // allowHardware(false) asks Coil for a software bitmap instead of a hardware one.
        val pedido = ImageRequest.Builder(contexto).data(url).allowHardware(false).build()
        val resultado = Coil.imageLoader(contexto).execute(pedido)
        // Any non-success result, such as an error, leaves bitmap null, so the function returns
        // null.
        val bitmap = (resultado as? SuccessResult)?.drawable?.toBitmap()
        bitmap?.setHasMipMap(true)
        bitmap?.asImageBitmap()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

/** A marca numa caixa de altura fixa; `largura`, se dada, fixa também a largura. */
@Composable
fun MarcaNaCaixa(
    altura: TextUnit,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 24.sp,
    largura: TextUnit = TextUnit.Unspecified,
    alinhamento: AlinhamentoMarca = AlinhamentoMarca.Inicio,
) {
    // Text units are converted to dp with the current density, so the box follows the user's font
    // scale.
    val dens = LocalDensity.current
    val alturaDp = with(dens) { altura.toDp() }
    // With no width, only the height is fixed and the width depends on the parent and content.
    val caixa = if (!largura.isUnspecified) {
        Modifier.size(with(dens) { largura.toDp() }, alturaDp)
    } else {
        Modifier.height(alturaDp)
    }
    val alinhar = if (alinhamento == AlinhamentoMarca.Centro) { Alignment.Center } else { Alignment.CenterStart }
    Box(
        modifier = modifier.then(caixa),
        contentAlignment = alinhar,
    ) {
        // unbounded = true lets the logo keep its own size and overflow the box instead of being
        // squeezed by it.
        Marca(
            modifier = Modifier.wrapContentSize(alinhar, unbounded = true),
            tamanho = tamanho,
            alinhamento = alinhamento,
        )
    }
}

/**
 * Logo da marca: a remota (LocalLogoMarca) quando carregada, senão a logo
 * EMBUTIDA. Enquanto a remota ainda está no prazo, a caixa fica vazia.
 */
@Composable
fun Marca(
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 24.sp,
    icone: Dp = 34.dp,
    soIcone: Boolean = false,
    comIcone: Boolean = true,
    alinhamento: AlinhamentoMarca = AlinhamentoMarca.Inicio,
) {
    // Recomposes whenever the remote logo's situation or image changes.
    val logo = rememberLogoRemota(LocalLogoMarca.current)
    val alturaSp = with(LocalDensity.current) {
        // A tamanho that is not in sp, such as em, is treated as 24sp before MarcaEkko turns it
        // into the box height.
        MarcaEkko.alturaSp(if (tamanho.isSp) tamanho.value else 24f).sp.toDp()
    }
    // A altura acompanha o tamanho do texto; a largura segue a proporção da logo.
    val tamanhoCaixa = modifier.size(
        width = alturaSp * 3.203271f,
        height = alturaSp,
    )

    // A bitmap is used only when the situation maps to REMOTA. In any other state it is ignored
    // even if present.
    val imagemRemota = logo.imagem.takeIf { logoNaMarca(logo.situacao) == LogoNaMarca.REMOTA }

    when {
        // During the wait an empty Spacer of the same size keeps the layout from shifting when the
        // logo arrives.
        logoNaMarca(logo.situacao) == LogoNaMarca.VAZIA ->
            Spacer(modifier = tamanhoCaixa)

        // This branch always uses the localized logo description.
        imagemRemota != null ->
            ImagemDaMarca(
                imagem = imagemRemota,
                descricao = stringResource(R.string.componentes_logo),
                modifier = tamanhoCaixa,
                alinhamento = if (alinhamento == AlinhamentoMarca.Centro) { Alignment.Center } else { Alignment.CenterStart },
            )

        else -> ImagemDaMarca(
            imagem = logoEmbutida(LocalContext.current.resources),
            descricao = MarcaApp.nome,
            modifier = tamanhoCaixa,
            alinhamento = Alignment.CenterStart,
        )
    }
}

/** A remota da marca resolvida: o bitmap (se veio) e onde a contagem parou. */
private data class LogoRemota(
    val situacao: SituacaoLogo,
    val imagem: ImageBitmap?,
)

/**
 * Acompanha a carga da logo remota: o bitmap já decodificado entra pronto, e a
 * carga compartilhada (CargaDaLogo) evita baixar a mesma URL mais de uma vez.
 */
@Composable
private fun rememberLogoRemota(url: String?): LogoRemota {
    val fonte = fonteDaLogo(url)
    /**
     * With no usable URL, no state or effect is created and the embedded logo is used.
     */
    if (fonte !is FonteLogo.Remota) { return LogoRemota(SituacaoLogo.SEM_URL, null) }
    val ctx = LocalContext.current.applicationContext

    // A decisão inicial lê o que já existe (a imagem decodificada e a espera
    // anterior), sem IO.
    val estado = remember(fonte.url) {
        // Both reads happen in memory, so the first frame already knows whether to show the image,
        // an empty box or the embedded logo.
        val imagem = LogoCarregada.pegar(fonte.url)
        val dormente = EsperaDaLogo.pegar(fonte.url)
        mutableStateOf(
            LogoRemota(
                situacaoInicial(fonte, imagem != null, dormente),
                imagem,
            ),
        )
    }

    /**
     * Restarts when the URL changes and is cancelled when it leaves composition, which also
     * cancels acompanharCarga.
     */
    LaunchedEffect(fonte.url) {
        // An image that is already in memory needs no download and no deadline.
        if (estado.value.situacao == SituacaoLogo.PRONTA) { return@LaunchedEffect }
        val situacaoInicial = estado.value.situacao
        // Only a wait that began in CARREGANDO, and so reserved the empty box, may record a
        // failure later.
        val reservando = situacaoInicial == SituacaoLogo.CARREGANDO
        // Starting from FALHOU or TEMPO_ESGOTADO, no deadline is launched, but the download is
        // still tried, and a success changes the situation to PRONTA.
        acompanharCarga(
            inicial = situacaoInicial,
            prazoMs = PRAZO_LOGO_REMOTA_MS,
            carrega = CarregarLogoRemota(ctx, fonte),
        ) { situacao, imagem ->
            estado.value = LogoRemota(
                situacao = situacao,
                // Sem imagem nova, mantém a que já estava.
                imagem = imagem ?: estado.value.imagem,
            )
            // Só a espera que reservou a caixa grava o fracasso para a URL.
            if (reservando && (situacao == SituacaoLogo.FALHOU || situacao == SituacaoLogo.TEMPO_ESGOTADO)) {
                // Recording here means later instances of the same URL start directly in the
                // recorded state and show the embedded logo without waiting.
                EsperaDaLogo.guardar(fonte.url, situacao)
            }
        }
    }
    /**
     * Reading the state here subscribes the caller, so each update from the effect recomposes
     * Marca.
     */
    return estado.value
}

/**
 * Draws a bitmap scaled to fit the given box, keeping its proportions.
 */
@Composable
private fun ImagemDaMarca(
    imagem: ImageBitmap,
    descricao: String,
    modifier: Modifier,
    alinhamento: Alignment,
) {
    // FilterQuality.High para a logo reduzida não serrilhar.
    val pintor = remember(imagem) {
        // The painter is rebuilt only when the bitmap changes.
        BitmapPainter(imagem, filterQuality = FilterQuality.High)
    }
    // ContentScale.Fit keeps the whole image visible inside the box, and alinhamento places it
    // when the proportions differ.
    Image(
        painter = pintor,
        contentDescription = descricao,
        modifier = modifier,
        alignment = alinhamento,
        contentScale = ContentScale.Fit,
    )
}

/* ------------------------------------------------------------------
 * Rotulo - texto pequeno em caixa alta
 * ------------------------------------------------------------------ */

@Composable
fun Rotulo(
    texto: String,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 12.sp,
    cor: Color = Cor.rotulo,
) {
    // Locale.ROOT makes the uppercase result the same whatever the device language is.
    val caixa = texto.uppercase(java.util.Locale.ROOT)

    Text(
        text = caixa,
        modifier = modifier,
        color = cor,
        fontSize = tamanho,
        fontWeight = FontWeight.Bold,
        letterSpacing = 2.sp,
    )
}

/* ----------------------------------------
 * Botao
 * ---------------------------------------- */

@Composable
fun Botao(
    texto: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    estilo: EstiloBotao = EstiloBotao.Ciano,
    tamanho: TextUnit = 17.sp,
    forma: Shape = RoundedCornerShape(12.dp),
    preenchimento: PaddingValues = PaddingValues(horizontal = 26.dp, vertical = 14.dp),
    habilitado: Boolean = true,
) {
    // Each style sets a background and text colour pair. Contorno has no fill, so its outline and
    // text carry the colour.
    val (fundo, corTexto) = when (estilo) {
        EstiloBotao.Ciano -> Cor.ciano to Cor.tinta
        EstiloBotao.Claro -> Cor.texto to Cor.fundo
        EstiloBotao.Contorno -> Color.Transparent to Cor.ciano
        EstiloBotao.Vidro -> Color(0x1FF1F6FF) to Cor.texto
    }

    // Only Contorno and Vidro get an outline. Ciano and Claro use their fill alone.
    val borda = when (estilo) {
        EstiloBotao.Contorno -> Modifier.border(2.dp, Cor.ciano, forma)
        EstiloBotao.Vidro -> Modifier.border(1.dp, Cor.linha, forma)
        else -> Modifier
    }

    // focoTv comes before clip, so the clip placed after it does not cut the ring. padding comes
    // last, so the whole padded area is clickable.
    Box(
        modifier = modifier
            // Sobre fundo claro o anel de foco ganha o contorno da cor de fundo.
            .focoTv(forma, sobreClaro = estilo == EstiloBotao.Claro)
            .clip(forma)
            // Desabilitado não some: dessatura (alfa), e o callback não dispara.
            .background(if (habilitado) fundo else fundo.copy(alpha = 0.4f))
            .then(borda)
            .clickable(enabled = habilitado, onClick = aoClicar)
            .padding(preenchimento),
        contentAlignment = Alignment.Center,
    ) {
        // The text colour does not change when disabled. Only the background alpha shows the
        // state.
        Text(
            text = texto,
            color = corTexto,
            fontSize = tamanho,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/* ------------------------------------------------------------------
 * CampoRotulado - a caixa "rótulo pequeno + valor"
 *
 * O mesmo desenho para TV e toque, só as medidas mudam.
 */
data class MedidasCampo(
    val padH: Dp,
    val padV: Dp,
    val rotuloEspaco: TextUnit,
    val valorTamanho: TextUnit,
    val valorNegrito: Boolean,
    val valorEspaco: TextUnit,
)

/**
 * Worked case: tv with valorGrande gives 19sp bold text with 1sp letter spacing. On touch the same
 * case gives 17sp bold with no spacing.
 */
fun medidasCampo(tv: Boolean, valorGrande: Boolean): MedidasCampo = if (tv) {
    MedidasCampo(
        padH = 17.dp,
        padV = 11.dp,
        rotuloEspaco = 1.6.sp,
        valorTamanho = (if (valorGrande) 19 else 17).sp,
        valorNegrito = valorGrande,
        valorEspaco = (if (valorGrande) 1 else 0).sp,
    )
} else {
    MedidasCampo(
        padH = 15.dp,
        padV = 10.dp,
        rotuloEspaco = 1.4.sp,
        valorTamanho = if (valorGrande) 17.sp else 16.sp,
        valorNegrito = valorGrande,
        valorEspaco = 0.sp,
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CampoRotulado(
    rotulo: String,
    valor: String,
    aoMudar: (String) -> Unit,
    modifier: Modifier = Modifier,
    dica: String = "",
    senha: Boolean = false,
    valorGrande: Boolean = false,
    acao: ImeAction = ImeAction.Next,
    aoConfirmar: () -> Unit = {},
    // A máquina de foco mora no EstadoCampo; a casca só entrega eventos e
    // aplica o que ele manda.
    tv: Boolean = LocalTv.current,
) {
    // Measurements depend only on the two flags, so they are recomputed cheaply on each
    // composition.
    val m = medidasCampo(tv, valorGrande)
    // A new EstadoCampo is created when the TV flag changes, so state from one input mode does not
    // carry into the other.
    val estado = remember(tv) { EstadoCampo(tv) }
    // Two focus targets: focoTexto is the editable text field, and focoCaixa is the surrounding
    // box that holds focus during directional navigation.
    val focoTexto = remember { FocusRequester() }
    val focoCaixa = remember { FocusRequester() }
    val interacao = remember { MutableInteractionSource() }
    val teclado = LocalSoftwareKeyboardController.current

    // Foco da CAIXA (anel branco), separado do foco do textfield.
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(12.dp)

    // requestFocus lança se o alvo ainda não estiver anexado: a falha é ignorada.
    val abrir: () -> Unit = {
        estado.abrir()
        runCatching { focoTexto.requestFocus() }
        teclado?.show()
    }
    // Hides the keyboard first and then moves focus back to the box, the reverse order of abrir.
    val devolver: () -> Unit = {
        teclado?.hide()
        runCatching { focoCaixa.requestFocus() }
    }

    // Na TV, voltar durante a edição devolve o foco à caixa.
    if (tv) {
        // This tecladoVivo is EstadoCampo's own flag, separate from the IME visibility read
        // further down under the same name.
        val tecladoVivo = estado.voltarDoSistemaAtivo
        // Enabled only while EstadoCampo says so, so back presses otherwise reach the screen's
        // other handlers.
        BackHandler(enabled = tecladoVivo) {
            estado.textoPerdeuFoco()
            devolver()
        }
    }

    // Teclado fechado pelo sistema: o foco volta à caixa se o estado pedir.
    val tecladoVivo = WindowInsets.isImeVisible
    // Runs on each change of IME visibility. Focus is returned only when the keyboard has closed
    // and tecladoFechou agrees.
    LaunchedEffect(tecladoVivo) {
        if (!tecladoVivo && estado.tecladoFechou()) { devolver() }
    }

    val estiloValor = TextStyle(
        color = Cor.texto,
        fontSize = m.valorTamanho,
        fontWeight = if (m.valorNegrito) FontWeight.Bold else FontWeight.Normal,
        letterSpacing = m.valorEspaco,
        fontFamily = inter,
    )

    // The border is 3dp in the text colour while the box or its text field has focus, and 1dp in
    // the line colour otherwise.
    Column(
        modifier = modifier
            .clip(forma)
            .background(Cor.card2)
            .border(
                width = if (focado) 3.dp else 1.dp,
                color = if (focado) Cor.texto else Cor.linha,
                shape = forma,
            )
            .focusRequester(focoCaixa)
            .onFocusChanged {
                // hasFocus stays true while the inner text field is focused, so the ring stays lit
                // during editing.
                focado = it.hasFocus
                // Only focus on the box itself counts as the box gaining focus, not focus on the
                // child field.
                if (it.isFocused) { estado.caixaGanhouFoco() }
            }
            .then(if (tv) { Modifier.focusProperties { canFocus = true } } else { Modifier })
            .clickable(interactionSource = interacao, indication = null, onClick = abrir)
            .padding(horizontal = m.padH, vertical = m.padV),
    ) {
        Text(
            text = rotulo.uppercase(java.util.Locale.ROOT),
            color = if (focado) Cor.texto else Cor.rotulo,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = m.rotuloEspaco,
        )
        // focusProperties reads textoFocavel on each focus search, so EstadoCampo decides when the
        // field can take focus.
        BasicTextField(
            value = valor,
            onValueChange = aoMudar,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp)
                .focusRequester(focoTexto)
                .focusProperties { canFocus = estado.textoFocavel }
                .onFocusChanged { if (!it.isFocused) { estado.textoPerdeuFoco() } }
                // Só na TV os gestos sobre o campo passam pelo EstadoCampo.
                .then(
                    if (tv) {
                        // Keyed on estado, so the gesture loop restarts with a new EstadoCampo.
                        Modifier.pointerInput(estado) {
                            // On TV each gesture on the text field goes to DetectarToqueCampo
                            // instead of only to the field's default handling.
                            awaitEachGesture(DetectarToqueCampo(estado))
                        }
                    } else {
                        Modifier
                    },
                ),
            textStyle = estiloValor,
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = if (senha) KeyboardType.Password else KeyboardType.Text,
                imeAction = acao,
            ),
            keyboardActions = KeyboardActions(
                onDone = { aoConfirmar() },
                onGo = { aoConfirmar() },
            ),
            singleLine = true,
            visualTransformation = if (senha) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(Cor.ciano),
            decorationBox = { interno ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The hint is drawn under the inner field and only while the value is empty.
                    if (valor.isEmpty()) {
                        Text(text = dica, style = estiloValor.copy(color = CorDica), maxLines = 1)
                    }
                    interno()
                }
            },
        )
    }
}

/* ----------------------------------------
 * Relogio
 * ---------------------------------------- */

@Composable
fun Relogio(tamanho: TextUnit, modifier: Modifier = Modifier) {
    // Só hora e minuto: a coroutine atualiza a cada 20s.
    var hora by remember { mutableStateOf(agora()) }

    // Keyed on Unit, so the loop starts once and ends only when the clock leaves composition and
    // the delay is cancelled.
    LaunchedEffect(Unit) {
        while (true) {
            // A minute change can show up to 20 seconds late.
            delay(20_000)
            hora = agora()
        }
    }

    Text(
        text = hora,
        modifier = modifier,
        color = Cor.textoSuave,
        fontSize = tamanho,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Formats the current time as 24-hour hour:minute using Brazilian Portuguese locale rules.
 */
private fun agora(): String =
    SimpleDateFormat("HH:mm", Locale("pt", "BR")).format(Date())
