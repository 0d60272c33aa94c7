/*
 * Lays out the streaming page as three stacked parts read from EstadoStreaming: first a hero with
 * the art and the highlighted item's title, synopsis and info line, then the Top 10 block, then
 * the rows drawn by FileirasDeBaixo. The Top 10 block writes its position and height into topoTop
 * and alturaTop on every layout. When a Top 10 item gains focus, RolarAteFaixaNovos reads those
 * values together with alturaArea and scrolls rolagem, so measuring and scrolling share state only
 * through these MutableIntState fields. The caller supplies the top list already built, and
 * selection changes leave through aoEscolher instead of being kept here.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.Item
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.comum.GeneroStreaming
import com.brirotor.iptv.telas.pecas.CarregandoEkko
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.telas.pecas.comEstrelaCiano
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EscalaTexto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Conteudo do StreamingTv: destaque no topo, Top 10 e fileiras embaixo. */
@Suppress("LongParameterList", "CyclomaticComplexMethod")
internal class ConteudoStreamingTv(
    private val streaming: EstadoStreaming,
    private val abrir: (Item) -> Unit,
    private val abrirGenero: (GeneroStreaming) -> Unit,
    private val memoria: MemoriaFoco,
    private val rolarPara: (Int, Int) -> Unit,
    private val escala: EscalaTexto,
    private val topoTop: MutableIntState,
    private val alturaTop: MutableIntState,
    private val top: List<Item>,
    private val aoEscolher: (Int) -> Unit,
    private val escopo: CoroutineScope,
    private val rolagem: ScrollState,
    private val focusRequester: FocusRequester,
    private val alturaArea: MutableIntState,
) : @Composable () -> Unit {
    /**
     * The parts are emitted with no wrapping layout of their own, so the caller's layout stacks
     * them in the order hero, divider, Top 10, rows. The Top 10 position read by positionInParent
     * is therefore measured in that caller layout, which must be the content that rolagem scrolls.
     */
    @Composable
    override fun invoke() {
        // HERO CINEMATOGRAFICO - arte cobre TUDO, conteudo a esquerda.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 400.dp),
            Alignment.TopStart,
        ) {
            // The art is fixed at 400 dp tall, matching the Box minimum, so the text column
            // starting 110 dp down overlaps it.
            ArteStreaming(
                streaming = streaming,
                alturaTela = 680.dp,
                proporcaoLargura = 0.7f,
                opacidadeArte = 0.29411766f,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp),
                fadeBase = 0.6f,
            )
            // Without a highlighted item only the art is drawn; the Box still keeps its minimum
            // height of 400 dp, so the layout below does not shift.
            streaming.destaque?.let { destaque ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.40f)
                        .padding(start = 38.dp, end = 24.dp, top = 110.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The cleaned title is what TituloLogo shows, and it presumably serves as the
                    // fallback when the logo cannot be drawn.
                    val titulo = Formatos.tituloLimpo(destaque.item.name)
                    // The title is drawn at 64 sp with maxLinhas = 1 and alturaLogo = 110 dp; with
                    // the 110 dp top padding above, it starts well inside the 400 dp art.
                    TituloLogo(
                        nome = titulo,
                        logo = destaque.logo,
                        tamanho = 64.sp,
                        alturaLogo = 110.dp,
                        modifier = Modifier.padding(bottom = 12.dp),
                        maxLinhas = 1,
                    )
                    // The synopsis is dropped when it is blank or when the text scale asks to hide
                    // it, so large text does not push the title and info line out of the hero.
                    destaque.meta.plot
                        ?.takeIf { t -> t.isNotBlank() && !escala.escondeSinopse }
                        ?.let { p ->
                            Text(
                                text = p,
                                color = TextoSinopse,
                                fontSize = 16.sp,
                                lineHeight = 25.6.sp,
                                maxLines = 4,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(bottom = 14.dp),
                            )
                        }
                    // The info line is built by linhaStreaming from the highlight and passed
                    // through comEstrelaCiano; maxLines = 1 keeps it to a single line.
                    Text(
                        text = comEstrelaCiano(linhaStreaming(destaque)),
                        color = Cor.textoSuave,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
        // A thin divider separating the hero from the Top 10.
        Box(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(Cor.linha),
        )

        // Sem fileiras embaixo, o topo reserva o espaco final.
        val rawH = if (
            streaming.continuar.isEmpty() &&
            streaming.conteudo?.seriesAtualizadas.isNullOrEmpty() &&
            streaming.conteudo?.filmesAtualizados.isNullOrEmpty() &&
            streaming.generos.isNullOrEmpty()
        ) {
            // While conteudo is still null, both safe calls give null, which isNullOrEmpty counts
            // as empty. So during loading the end space is reserved as well, if continuar and
            // generos are also empty.
            MedidasFileirasTv.fim
        } else {
            // Any one non-empty source is enough to drop the reserved space to 0 dp, so
            // FileirasDeBaixo follows the Top 10 content directly.
            0.dp
        }
        // Records where the Top 10 block sits and how tall it is each time it is laid out, so the
        // scroll coroutine launched on focus can bring the row into view using current numbers
        // rather than a stale guess.
        Column(
            modifier = Modifier
                .onGloballyPositioned { c ->
                    topoTop.intValue = c.positionInParent().y.roundToInt()
                    // The measured height includes the bottom padding from rawH, so the scroll
                    // target accounts for that reserved space too.
                    alturaTop.intValue = c.size.height
                }
                .padding(bottom = rawH),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading is drawn in every state (loading, empty or filled), so the block's top
            // edge and its measured position do not move between them.
            Text(
                text = stringResource(R.string.streaming_top_10_hoje),
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 24.dp, top = 14.dp, bottom = 10.dp),
            )
            // Conteudo ainda carregando: mostra o indicador ate chegar.
            if (streaming.conteudo == null) {
                // The indicator uses the same height as the cards so the block does not jump when
                // the row replaces it.
                CarregandoEkko(
                    stringResource(R.string.streaming_carregando),
                    Familia.TV,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(MedidasTv.capaA),
                )
            } else if (top.isEmpty()) {
                // This branch is reached only when conteudo has loaded but top is empty. No TopDez
                // is drawn then, so focusRequester is attached to nothing in this block.
                Recado(
                    stringResource(R.string.streaming_nada_deste_streaming_na_sua_lista_agora),
                    modifier = Modifier.padding(start = 24.dp, top = 8.dp),
                )
            } else {
                // Focusing an item first reports the index through aoEscolher and then launches
                // the scroll step with the shared measurements; changing this order would make the
                // scroll run against the previous selection.
                TopDez(
                    itens = top,
                    sel = streaming.sel,
                    m = MedidasTv,
                    nomeDentro = true,
                    aoFocar = { i ->
                        aoEscolher(i)
                        escopo.launch(
                            block = RolarAteFaixaNovos(
                                rolagem,
                                topoTop,
                                alturaTop,
                                alturaArea,
                            ),
                        )
                    },
                    aoTocar = { i -> abrir(top[i]) },
                    foco = focusRequester,
                    memoria = memoria,
                )
            }
        }

        // The rows below scroll through rolarPara, while the Top 10 uses its own coroutine.
        FileirasDeBaixo(
            estado = streaming,
            medidas = MedidasFileirasTv,
            abrir = abrir,
            abrirGenero = abrirGenero,
            memoria = memoria,
            rolarPara = rolarPara,
        )
    }
}
