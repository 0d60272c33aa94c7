package com.brirotor.iptv.telas.pecas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brirotor.iptv.Item
import com.brirotor.iptv.R
import com.brirotor.iptv.telas.comum.FaixaLogo
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.Marca
import com.brirotor.iptv.tema.bebas
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoElipse

import java.util.Locale

import kotlinx.coroutines.delay

/** Tons de fundo das capas, escolhidos pelo id do item. */
private val TONS = listOf(
    0xFF1B4F8FL, 0xFF2A3F6EL, 0xFF0F5A7AL, 0xFF3A2F6BL,
    0xFF1E6B8AL, 0xFF4A3B2AL, 0xFF2C5282L, 0xFF163B5CL,
)

/** Degrade usado no titulo em Bebas quando nao ha logo. */
private val DEGRADE_LOGO = Brush.verticalGradient(
    listOf(Color(0xFFFFFFFF), Color(0xFFD6EBFF), Color(0xFF6FB3F0)),
)

/** Desfaz a escala de texto do app: o tamanho fica fixo. */
@Composable
fun TextUnit.semEscala(): TextUnit = (value / LocalEscala.current.fator).sp

/** Tenta focar ate 10 vezes, com 60 ms entre tentativas. Devolve se focou. */
suspend fun FocusRequester.pedirFoco(): Boolean {
    // Calling this suspends, so it must run inside a coroutine such as LaunchedEffect.
    repeat(10) {
        // requestFocus can throw while the target is not yet attached; runCatching turns that into
        // a retry instead of a crash.
        val ok = runCatching { requestFocus() }.isSuccess
        if (ok) return true
        // Ten attempts 60 ms apart give the target about 600 ms to appear before giving up with
        // false.
        delay(60L)
    }
    return false
}

/** Liga o requester da [memoria] quando [chave] e o alvo e registra a chave ao ganhar foco. */
fun Modifier.lembrarFoco(memoria: MemoriaFoco, chave: String): Modifier = this
    .then(
        if (memoria.alvo == chave) Modifier.focusRequester(memoria.requester)
        else Modifier,
    )
    .onFocusChanged { if (it.isFocused) memoria.ultima = chave }

/** Anel de foco desenhado por fora da caixa, afastado [afastamento] dela. */
fun Modifier.contorno(ativo: Boolean, cantos: Dp, afastamento: Dp = 3.dp): Modifier = drawWithContent {
    drawContent()
    if (ativo) {
        // The ring is pushed out by the requested gap plus half the 3 dp stroke, so the stroke's
        // inner edge sits exactly afastamento away from the box.
        val d = afastamento.toPx() + 1.5.dp.toPx()
        drawRoundRect(
            color = Cor.texto,
            topLeft = Offset(-d, -d),
            size = Size(size.width + 2 * d, size.height + 2 * d),
            cornerRadius = CornerRadius(cantos.toPx() + d),
            style = Stroke(3.dp.toPx()),
        )
    }
}

/** Paradas do brilho de palco do [fundoRadial]. */
fun paradasFundoRadial(paradaNoite: Float, paradaFim: Float): List<Pair<Float, Color>> = listOf(
    0f to Color(0xFF0E4A96),
    paradaNoite to Color(0xFF082A55),
    paradaFim to Cor.fundo,
)

/** A marca do app em texto, no tamanho pedido. */
@Composable
fun MarcaTexto(tamanho: TextUnit, modifier: Modifier = Modifier) {
    Marca(modifier = modifier, tamanho = tamanho)
}

/** Deixa ★ em ciano e o resto na cor atual do texto. */
fun comEstrelaCiano(texto: String): AnnotatedString = buildAnnotatedString {
    texto.forEach { c ->
        if (c == '★') {
            withStyle(SpanStyle(color = Cor.ciano)) { append(c) }
        } else {
            append(c)
        }
    }
}

/** Fundo radial das telas - o brilho de palco, centrado em ([cx], [cy]). */
fun Modifier.fundoRadial(
    cx: Float,
    cy: Float,
    paradaNoite: Float = 0.40f,
    paradaFim: Float = 0.75f,
) = fundoElipse(cx, cy, *paradasFundoRadial(paradaNoite, paradaFim).toTypedArray())

/** Recado em texto suave (vazio, erro, sem resultado). Quem chama posiciona. */
@Composable
fun Recado(
    texto: String,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 15.sp,
) {
    Text(
        texto,
        modifier = modifier,
        color = Cor.textoSuave,
        fontSize = tamanho,
    )
}

/**
 * Logo no lugar do nome. Sem URL - ou se a imagem falhar - mostra o nome em
 * Bebas.
 */
@Composable
fun TituloLogo(
    nome: String,
    logo: String?,
    tamanho: TextUnit,
    alturaLogo: Dp,
    modifier: Modifier = Modifier,
    centralizado: Boolean = false,
    /** Linhas do nome quando nao ha logo. */
    maxLinhas: Int = 2,
    /** Pinta o nome com [DEGRADE_LOGO]; desligado, usa a cor do texto. */
    degrade: Boolean = true,
    /** Quando preenchida, mostra o texto de apresentacao da marca acima do nome. */
    marca: String? = null,
) {
    // Keyed on logo, so a failure on one URL does not hide a different logo passed later.
    var falhou by remember(logo) { mutableStateOf(false) }
    val densidade = LocalDensity.current
    val sombra = with(densidade) { Shadow(Color(0x99000000), Offset(0f, 4.dp.toPx()), 14.dp.toPx()) }

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (centralizado) Alignment.CenterHorizontally else Alignment.Start,
    ) {
        // Blank strings are treated like null, so no empty eyebrow line is shown.
        if (!marca.isNullOrBlank()) {
            val eyebrow = 11.sp.semEscala()
            Text(
                stringResource(R.string.pecas_apresenta, marca.uppercase(Locale.ROOT)),
                Modifier.padding(bottom = 4.dp),
                color = Color(0xBFF1F6FF),
                fontSize = eyebrow,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 3.sp.semEscala(),
                lineHeight = eyebrow * 1.4f,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = LocalTextStyle.current.copy(shadow = sombra),
            )
        }
        // An empty string still tries to load; only null or a load error falls back to the name.
        if (logo != null && !falhou) {
            AsyncImage(
                model = logo,
                contentDescription = nome,
                modifier = Modifier
                    .height(alturaLogo)
                    .widthIn(max = alturaLogo * 3.2f),
                contentScale = ContentScale.Fit,
                alignment = if (centralizado) Alignment.Center else Alignment.CenterStart,
                onError = { falhou = true },
            )
        } else {
            // The logo title ignores the app's text scale so its size matches the fixed logo
            // height.
            val tam = tamanho.semEscala()
            // Nome em Bebas, com entrelinha apertada.
            val estilo = TextStyle(
                fontSize = tam,
                fontFamily = bebas,
                letterSpacing = 1.5f.sp.semEscala(),
                textAlign = if (centralizado) TextAlign.Center else TextAlign.Start,
                lineHeight = tam.value.times(0.86f).sp,
                shadow = sombra,
            )
            Text(
                nome.uppercase(Locale.ROOT),
                style = if (degrade) estilo.merge(TextStyle(brush = DEGRADE_LOGO))
                        else estilo.copy(color = Cor.texto),
                maxLines = maxLinhas,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Capa de poster em tamanho fixo, com contorno de foco. [aoFocar] roda quando a
 * capa ganha foco; [rotulo] pinta um selo no canto superior esquerdo.
 */
@Composable
fun CapaPoster(
    item: Item,
    largura: Dp,
    altura: Dp,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    cantos: Dp = 10.dp,
    aoFocar: (() -> Unit)? = null,
    selecionada: Boolean = false,
    nomeDentro: Boolean = false,
    rotulo: String? = null,
    rotuloTamanho: TextUnit = 9.sp,
    afastamento: Dp = 3.dp,
) {
    CapaBase(
        item = item,
        tamanho = Modifier.size(largura, altura),
        nomeArteBase = (largura / 7.5f).value.sp,
        onClick = aoClicar,
        modifier = modifier,
        corner = cantos,
        onFocus = aoFocar,
        emFoco = selecionada,
        nomeSobreaArte = nomeDentro,
        rotulo = rotulo,
        rotuloTamanho = rotuloTamanho,
        margemFoco = afastamento,
    )
}

/** Capa da grade de categoria: retrato 2:3, na largura que a celula der. */
@Composable
fun CapaGrade(
    item: Item,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    cantos: Dp = 8.dp,
    rotulo: String? = null,
    rotuloTamanho: TextUnit = 9.sp,
) {
    CapaBase(
        item = item,
        tamanho = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
        nomeArteBase = 16.sp,
        onClick = aoClicar,
        modifier = modifier,
        corner = cantos,
        onFocus = null,
        emFoco = false,
        nomeSobreaArte = false,
        rotulo = rotulo,
        rotuloTamanho = rotuloTamanho,
        margemFoco = 3.dp,
    )
}

/**
 * Base das capas: a imagem se houver, senao o titulo em Bebas sobre um degrade
 * pelo id do item. [onFocus] roda quando a capa passa a ter foco.
 */
@Composable
private fun CapaBase(
    item: Item,
    tamanho: Modifier,
    nomeArteBase: TextUnit,
    onClick: () -> Unit,
    modifier: Modifier,
    corner: Dp,
    onFocus: (() -> Unit)?,
    emFoco: Boolean,
    nomeSobreaArte: Boolean,
    rotulo: String?,
    rotuloTamanho: TextUnit,
    margemFoco: Dp,
) {
    val formato = RoundedCornerShape(corner)
    var focada by remember { mutableStateOf(false) }
    // Keyed on item.logo, so a new URL clears an earlier load error and gets a fresh attempt.
    var erro by remember(item.logo) { mutableStateOf(false) }
    val temArte = !item.logo.isNullOrBlank() && !erro
    // The fallback name keeps a fixed size despite the app's text scale, so it fits the fixed-size
    // cover.
    val nomeArte = nomeArteBase.semEscala()

    Box(
        modifier
            .then(tamanho)
            .contorno(focada || emFoco, corner, margemFoco)
            .onFocusChanged {
                // The !focada check fires onFocus only on the transition into focus, not on every
                // focus event that repeats while the cover stays focused.
                if (it.isFocused && !focada) onFocus?.invoke()
                // This is updated after the check above so it compares against the previous focus
                // state.
                focada = it.isFocused
            }
            .clip(formato)
            .background(Brush.verticalGradient(listOf(tomDe(item.id), Cor.fundo)))
            .border(1.dp, Color(0x2EAFC6E6), formato)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (temArte) {
            AsyncImage(
                model = item.logo,
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onError = { erro = true },
            )
        }

        // With the name inside, it is shown over the art too; otherwise text appears only when
        // there is no image.
        if (nomeSobreaArte) {
            // Degrade escuro sob o nome so quando ha imagem.
            if (temArte) {
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0.55f to Color.Transparent,
                            1f to Color(0xD906223F),
                        ),
                    ),
                )
            }
            Text(
                Formatos.tituloLimpo(item.name),
                modifier = Modifier.padding(8.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        } else if (!temArte) {
            Text(
                Formatos.tituloLimpo(item.name),
                modifier = Modifier.padding(8.dp),
                fontSize = nomeArte,
                fontFamily = bebas,
                lineHeight = nomeArte,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }

        if (rotulo != null) {
            Text(
                rotulo,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xD906223F))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                fontSize = rotuloTamanho,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

/** Tom de fundo da capa, derivado de forma estavel da [chave]. */
fun tomDe(chave: String): Color =
    Color(TONS[(chave.hashCode() and 0x7fffffff) % TONS.size])

/**
 * Cartao de streaming: a logo do recurso, se houver, ou o nome sobre a cor da
 * paleta. [encher] recorta a logo na faixa opaca e troca o Fit por Crop.
 */
@Composable
fun CartaoStreamingVisual(
    nome: String,
    cor: Int,
    largura: Dp,
    altura: Dp,
    tamanhoTexto: TextUnit,
    modifier: Modifier = Modifier,
    cantos: Dp = 14.dp,
    /** Recurso drawable da logo. */
    logo: Int? = null,
    encher: Boolean = false,
) {
    if (logo != null) {
        val pintura: Painter = if (encher) {
            val bmp = ImageBitmap.imageResource(logo)
            // Recorta a imagem na faixa opaca da logo.
            remember(bmp) {
                val px = IntArray(bmp.width * bmp.height)
                bmp.readPixels(px)
                // The painter draws only the sub-rectangle this returns; offset plus size must
                // stay inside the bitmap.
                val c = FaixaLogo.opaca(bmp.width, bmp.height, px)
                BitmapPainter(
                    bmp,
                    IntOffset(c.x, c.y),
                    IntSize(c.largura, c.altura),
                )
            }
        } else {
            painterResource(logo)
        }
        // Crop fills the box with the trimmed logo; Fit shows the whole drawable inside it.
        val escala = if (encher) ContentScale.Crop else ContentScale.Fit
        Image(
            painter = pintura,
            contentDescription = nome,
            modifier = modifier.size(largura, altura).clip(RoundedCornerShape(cantos)),
            contentScale = escala,
        )
    } else {
        Box(
            modifier
                .size(largura, altura)
                .clip(RoundedCornerShape(cantos))
                .background(PaletaStreaming.fundo(cor)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                nome,
                modifier = Modifier.padding(4.dp),
                color = PaletaStreaming.tinta(cor),
                fontSize = tamanhoTexto,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = tamanhoTexto * 1.1f,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Fundo de destaque: brilho eliptico com [paradasDestaque] e, se houver, a
 * [imagem] cobrindo a caixa a partir do topo.
 */
@Composable
fun FundoDestaque(
    imagem: String?,
    modifier: Modifier = Modifier,
    fundo: Color = Cor.fundo,
    cx: Float = 0.6f,
    cy: Float = 0.4f,
    paradaAzul: Float = 0.35f,
    paradaNoite: Float = 0.7f,
) {
    Box(
        modifier
            .fundoElipse(
                cx, cy,
                *paradasDestaque(fundo, paradaAzul, paradaNoite).toTypedArray(),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (!imagem.isNullOrBlank()) {
            AsyncImage(
                model = imagem,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alignment = Alignment.TopCenter,
            )
        }
    }
}

fun paradasDestaque(fundo: Color, paradaAzul: Float, paradaNoite: Float): List<Pair<Float, Color>> = listOf(
    0f to Color(0xFF1A6FD0),
    paradaAzul to Color(0xFF0E4A96),
    paradaNoite to Color(0xFF082A55),
    1f to fundo,
)

/**
 * Arte de destaque sobre [fundo]. Com [inteira], a imagem aparece inteira (Fit)
 * encostada a direita; sem, cobre a caixa (Crop) a partir do topo.
 */
@Composable
fun ArteDestaque(
    imagem: String?,
    modifier: Modifier = Modifier,
    fundo: Color = Cor.fundo,
    inteira: Boolean = false,
) {
    Box(modifier.background(fundo), contentAlignment = Alignment.TopStart) {
        if (!imagem.isNullOrBlank()) {
            AsyncImage(
                model = imagem,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (inteira) ContentScale.Fit else ContentScale.Crop,
                alignment = if (inteira) Alignment.CenterEnd else Alignment.TopCenter,
            )
        }
    }
}

/**
 * [ArteDestaque] com um veu de [veu] por cima, que some ate a fracao [ate]: da
 * esquerda para a direita, ou de baixo para cima com [deBaixo].
 */
@Composable
fun ArteDestaqueComVeu(
    imagem: String?,
    modifier: Modifier = Modifier,
    fundo: Color = Cor.fundo,
    veu: Color = Cor.fundo,
    ate: Float = 0.6f,
    deBaixo: Boolean = false,
    poster: Boolean = false,
) {
    // Built once per composition and captured by the draw lambda, so it is not rebuilt on every
    // frame.
    val paradas = paradasVeu(veu, ate).toTypedArray()
    ArteDestaque(
        imagem,
        modifier
            .drawWithContent {
                drawContent()
                drawRect(
                    Brush.linearGradient(
                        *paradas,
                        start = if (deBaixo) Offset(0f, size.height) else Offset.Zero,
                        end = if (deBaixo) Offset.Zero else Offset(size.width, 0f),
                    ),
                )
            },
        fundo,
        poster && !deBaixo,
    )
}

fun paradasVeu(veu: Color, ate: Float): List<Pair<Float, Color>> = listOf(
    0f to veu,
    0.4f * ate to veu.copy(alpha = 0.85f),
    0.75f * ate to veu.copy(alpha = 0.45f),
    ate to veu.copy(alpha = 0f),
)

/**
 * Brilho radial atras do conteudo, centrado em ([cx], [cy]) relativos, com raio
 * do centro ate a base.
 */
fun Modifier.brilhoAtras(
    cx: Float, cy: Float,
    paradas: List<Pair<Float, Color>>,
) = drawBehind {
    // The radius reaches from the centre down to the bottom edge; for example, cy = 0.4 on a 500
    // px box gives 300 px.
    val raio = size.height * (1f - cy)
    // With cy at or below the bottom (cy >= 1) there is no positive radius, and radialGradient
    // cannot take zero, so nothing is drawn.
    if (raio <= 0f) return@drawBehind
    drawRect(
        Brush.radialGradient(
            *paradas.toTypedArray(),
            center = Offset(size.width * cx, size.height * cy),
            radius = raio,
        ),
    )
}

/**
 * Chip de selecao. Ativa: fundo na cor do texto e texto na cor do fundo. O
 * [contador], se houver, aparece ao lado, mais apagado.
 */
@Composable
fun Pilula(
    texto: String,
    ativa: Boolean,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    tamanho: TextUnit = 13.sp,
    preenchimento: PaddingValues = PaddingValues(horizontal = 14.dp, vertical = 7.dp),
    contador: String? = null,
) {
    // A 999 dp radius is larger than any chip height, so the ends are always fully round.
    val forma = RoundedCornerShape(999.dp)
    val tinta = if (ativa) Cor.fundo else Color(0xCCF1F6FF)
    Row(
        modifier
            .focoTv(forma, ativa)
            .clip(forma)
            .background(if (ativa) Cor.texto else Color(0x0FF1F6FF))
            .border(1.dp, if (ativa) Cor.texto else Cor.linha, forma)
            .clickable(onClick = aoClicar)
            .padding(preenchimento),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texto, color = tinta, fontSize = tamanho, fontWeight = FontWeight.Bold, maxLines = 1)
        // The counter reuses the label's color and size and is dimmed only through alpha.
        if (contador != null) {
            Text(
                contador,
                modifier = Modifier.padding(start = 4.dp).alpha(0.65f),
                color = tinta, fontSize = tamanho, fontWeight = FontWeight.Bold, maxLines = 1,
            )
        }
    }
}

/** Botao redondo com icone, foco de TV e [borda] opcional. */
@Composable
fun BotaoCirculo(
    icone: ImageVector,
    descricao: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    tamanho: Dp = 44.dp,
    fundo: Color = Color(0x1AF1F6FF),
    borda: Color? = null,
    tamanhoIcone: Dp = 20.dp,
) {
    Box(
        modifier
            .size(tamanho.esc())
            .focoTv(CircleShape)
            .clip(CircleShape)
            .background(fundo)
            .then(if (borda != null) Modifier.border(1.dp, borda, CircleShape) else Modifier)
            .clickable(onClick = aoClicar),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icone, contentDescription = descricao, Modifier.size(tamanhoIcone.esc()), tint = Cor.texto)
    }
}

/** Botao de icone com cantos arredondados e foco de TV. */
@Composable
fun BotaoIcone(
    icone: ImageVector,
    descricao: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    tamanho: Dp = 24.dp,
    cor: Color = Cor.texto,
) {
    val forma = RoundedCornerShape(8.dp)
    Box(
        modifier
            .focoTv(forma)
            .clip(forma)
            .clickable(onClick = aoClicar)
            .padding(6.dp.esc()),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icone, contentDescription = descricao, Modifier.size(tamanho.esc()), tint = cor)
    }
}

/**
 * Icone de bola desenhado: circulo, pentagono central e cinco raios, numa grade
 * de 24 x 24.
 */
@Composable
fun Bola(tamanho: Dp, cor: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.size(tamanho)) {
        // One grid unit is 1/24 of the smaller side, so the drawing stays square and centred on
        // the narrow axis.
        val k = size.minDimension / 24f

        fun p(x: Float, y: Float) = Offset(x * k, y * k)

        drawCircle(cor, radius = k * 9f, center = p(12f, 12f), style = Stroke(k * 1.8f))

        // Pentagono central
        val pentagono = Path().apply {
            moveTo(k * 12f, k * 7.6f)
            lineTo(k * 15.1f, k * 9.9f)
            lineTo(k * 13.9f, k * 13.6f)
            lineTo(k * 10.1f, k * 13.6f)
            lineTo(k * 8.9f, k * 9.9f)
            close()
        }
        drawPath(pentagono, cor)

        // Each ray starts at a pentagon vertex and runs outward; the first one ends at the
        // circle's top (12, 3), where radius 9 meets it.
        val raios: List<Pair<Offset, Offset>> = listOf(
            p(12f, 3f) to p(12f, 7.6f),
            p(15.1f, 9.9f) to p(19.5f, 8.4f),
            p(13.9f, 13.6f) to p(16.6f, 17.4f),
            p(10.1f, 13.6f) to p(7.4f, 17.4f),
            p(8.9f, 9.9f) to p(4.5f, 8.4f),
        )
        raios.forEach { (inicio, fim) ->
            drawLine(
                cor, inicio, fim,
                strokeWidth = k * 1.6f,
                cap = StrokeCap.Round,
            )
        }
    }
}
