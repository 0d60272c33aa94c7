/*
 * Shared Compose building blocks for the account-expiry notices: an icon shortcut, a TV button and
 * a phone button, a top-aligned dialog sized per device family, a focus trap for TV, full-screen
 * TV and phone scaffolds, a factory for the list checker, and the notification opt-in prompt.
 * PerguntaNotificacao shows how they combine: CaixaSobreInicio hosts IconeVencimento, text and two
 * BotaoCelAviso. segurarFoco, focoInicial and recuperarFoco share one `dentro` flag that records
 * whether focus is inside the box. lembrarVerificaLista keeps one VerificaLista across
 * recompositions while its callbacks always reach the caller's latest lambdas.
 */
package com.brirotor.iptv.telas.vencimento

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.ajustes.CorAjustes
import com.brirotor.iptv.telas.ajustes.CaixaDialogo
import com.brirotor.iptv.telas.ajustes.IconeAviso
import com.brirotor.iptv.telas.ajustes.fundoAjustes
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.MarcaNaCaixa
import com.brirotor.iptv.tema.focoTv

import kotlinx.coroutines.launch

/**
 * Takes the icon, colour and background from the IconeDoAviso entry and passes them to IconeAviso
 * with the box side, corner radius and glyph size.
 */
@Composable
internal fun IconeVencimento(
    tipo: IconeDoAviso,
    lado: Dp,
    cantos: Dp,
    icone: Dp,
) = IconeAviso(tipo.icone, tipo.cor, tipo.fundo, lado, cantos, icone)

// Com foco o botao inverte as cores; sem foco ganha um contorno fino.
@Composable
internal fun BotaoTvAviso(
    texto: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    foco: FocusRequester? = null,
) {
    // Set only by onFocusChanged below; drives the fill, the border, the text colour and the
    // weight together.
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(10.dp)
    // Order matters: the requester is attached before onFocusChanged, clip comes before background
    // so the fill follows the rounded corners, and padding comes last so the whole padded area is
    // clickable.
    Box(
        modifier
            .then(if (foco != null) Modifier.focusRequester(foco) else Modifier)
            .onFocusChanged { focado = it.isFocused }
            .focoTv(focado, forma, true)
            .clip(forma)
            .background(if (focado) Cor.texto else CorVencimento.botaoTv)
            .then(if (focado) Modifier else Modifier.border(1.dp, Cor.linha, forma))
            .clickable(onClick = aoClicar)
            .padding(horizontal = 26.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When focused the fill becomes Cor.texto, so the text switches to Cor.fundo to stay
        // readable.
        Text(
            texto,
            color = if (focado) Cor.fundo else Cor.texto,
            fontSize = 16.sp,
            fontWeight = if (focado) FontWeight.ExtraBold else FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun BotaoCelAviso(
    texto: String,
    aoClicar: () -> Unit,
    modifier: Modifier = Modifier,
    estilo: EstiloCel = EstiloCel.PRIMARIO,
    deitado: Boolean = false,
) {
    // PRIMARIO and PRIMARIO_PEQUENO share the cyan fill, and SECUNDARIO and PEQUENO are
    // transparent so they rely on the outline added below.
    val (fundo, tinta) =
        when (estilo) {
            EstiloCel.PRIMARIO, EstiloCel.PRIMARIO_PEQUENO -> Cor.ciano to CorVencimento.tintaCiano
            EstiloCel.WHATSAPP -> CorAjustes.whatsApp to CorAjustes.whatsAppTexto
            EstiloCel.COPIADO -> CorVencimento.copiado to CorVencimento.copiadoTexto
            EstiloCel.SECUNDARIO, EstiloCel.PEQUENO -> Color.Transparent to Cor.texto
        }
    // Tamanho do texto, respiro horizontal, respiro vertical e raio dos cantos.
    val m =
        when {
            // deitado is tested first, so it overrides every style; for example, PRIMARIO in
            // landscape gets 14sp, 18dp, 10dp and 10dp instead of 15sp, 18dp, 13dp and 12dp. The
            // else branch is reached only by PEQUENO while upright.
            deitado -> MedidaCel(14.sp, 18.dp, 10.dp, 10.dp)
            estilo == EstiloCel.PRIMARIO || estilo == EstiloCel.COPIADO -> MedidaCel(15.sp, 18.dp, 13.dp, 12.dp)
            estilo == EstiloCel.SECUNDARIO -> MedidaCel(15.sp, 16.dp, 12.dp, 12.dp)
            estilo == EstiloCel.WHATSAPP -> MedidaCel(14.sp, 16.dp, 11.dp, 10.dp)
            estilo == EstiloCel.PRIMARIO_PEQUENO -> MedidaCel(14.sp, 20.dp, 11.dp, 10.dp)
            else -> MedidaCel(14.sp, 14.dp, 10.dp, 10.dp)
        }
    val forma = RoundedCornerShape(m.raio)
    // The transparent styles get a 1dp border and Bold text, and the filled ones get no border and
    // ExtraBold.
    val contorno = estilo == EstiloCel.SECUNDARIO || estilo == EstiloCel.PEQUENO
    Box(
        modifier
            .focoTv(forma)
            .clip(forma)
            .background(fundo)
            .then(if (contorno) Modifier.border(1.dp, CorAjustes.bordaBotao, forma) else Modifier)
            .clickable(onClick = aoClicar)
            .padding(m.h, m.v),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            texto,
            color = tinta,
            fontSize = m.tam,
            fontWeight = if (contorno) FontWeight.Bold else FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * On phones the modifier is returned unchanged; on TV, composed gives each element its own
 * remembered scope and flag.
 */
internal fun Modifier.segurarFoco(
    foco: FocusRequester,
    tv: Boolean,
): Modifier =
    // Na TV, quando o foco sai de dentro da caixa, ele e devolvido ao requester.
    if (!tv) {
        this
    } else {
        composed {
            val escopo = rememberCoroutineScope()
            // True while this element or any child holds focus (hasFocus, not isFocused).
            val dentro = remember { mutableStateOf(false) }
            // Keyed on Unit, so it runs once when the element enters composition and pulls focus
            // into the box.
            LaunchedEffect(Unit) { foco.focoInicial(dentro) }
            onFocusChanged { f ->
                val estavaDentro = dentro.value
                dentro.value = f.hasFocus
                // Only a change from inside to outside triggers recovery; moves between children
                // keep hasFocus true. The launch is needed because this callback cannot suspend
                // while recovery waits for frames.
                if (estavaDentro && !f.hasFocus) {
                    escopo.launch { foco.recuperarFoco(dentro) }
                }
            }
        }
    }

/** Na entrada, leva o foco para dentro da caixa. */
internal suspend fun FocusRequester.focoInicial(dentro: MutableState<Boolean>) = recuperarFoco(dentro)

/** Traz o foco de volta à caixa, tentando a cada quadro até 10 vezes, a menos que ele já tenha voltado. */
internal suspend fun FocusRequester.recuperarFoco(dentro: MutableState<Boolean>) {
    // Each try waits one frame first, so the target has a chance to be laid out. It stops as soon
    // as focus is back in the box or requestFocus does not throw; a throw is caught and counts as
    // one try. After 10 failed frames it gives up without an error.
    repeat(10) {
        withFrameNanos { }
        if (dentro.value || runCatching { requestFocus() }.isSuccess) return
    }
}

/**
 * Every family anchors the box at the top centre; only the margins, width, corners, inner padding
 * and veil colour differ. Callers can move the top edge; PerguntaNotificacao, for example, passes
 * topoCel 220dp and a 480dp landscape width.
 */
@Composable
internal fun CaixaSobreInicio(
    familia: Familia,
    aoFechar: () -> Unit,
    topoTv: Dp = 72.dp,
    topoCel: Dp = 160.dp,
    larguraDeitado: Dp = 764.dp,
    topoDeitado: Dp = 56.dp,
    conteudo: @Composable ColumnScope.() -> Unit,
) =
    when (familia) {
        // TV uses a fixed 500dp width, portrait phones fill the width less 20dp each side, and
        // landscape uses larguraDeitado.
        Familia.TV ->
            CaixaDialogo(
                aoFechar,
                Modifier.padding(top = topoTv, bottom = 24.dp).width(500.dp),
                Alignment.TopCenter,
                RoundedCornerShape(22.dp),
                PaddingValues(34.dp, 30.dp),
                CorVencimento.veuTv,
                conteudo,
            )
        Familia.CEL_EM_PE ->
            CaixaDialogo(
                aoFechar,
                Modifier.padding(
                    start = 20.dp,
                    top = topoCel,
                    end = 20.dp,
                    bottom = 24.dp,
                ).fillMaxWidth(),
                Alignment.TopCenter,
                RoundedCornerShape(20.dp),
                PaddingValues(20.dp, 24.dp),
                CorVencimento.veuCel,
                conteudo,
            )
        Familia.CEL_DEITADO ->
            CaixaDialogo(
                aoFechar,
                Modifier.padding(top = topoDeitado, bottom = 12.dp).width(larguraDeitado),
                Alignment.TopCenter,
                RoundedCornerShape(20.dp),
                PaddingValues(22.dp, 20.dp),
                CorVencimento.veuDeitado,
                conteudo,
            )
    }

/**
 * modifier comes last, so positional calls give the text, the size and then the letter spacing.
 */
@Composable
internal fun Kicker(
    texto: String,
    tamanho: TextUnit = 11.sp,
    espaco: TextUnit = 1.6.sp,
    modifier: Modifier = Modifier,
) =
    Text(texto, modifier, Cor.rotulo, tamanho, fontWeight = FontWeight.ExtraBold, letterSpacing = espaco)

/**
 * Fills the screen with the settings backdrop and puts the content at the top start.
 */
@Composable
internal fun TelaTv(conteudo: @Composable BoxScope.() -> Unit) =
    Box(Modifier.fillMaxSize().fundoAjustes(0.5f, -0.1f, 0.78f), Alignment.TopStart, content = conteudo)

/**
 * Draws the brand at 40sp with a 28sp second size, inset 40dp from the start and 26dp from the
 * top.
 */
@Composable
internal fun MarcaTv() =
    MarcaNaCaixa(40.sp, Modifier.padding(start = 40.dp, top = 26.dp), 28.sp)

/**
 * The top padding defaults to 14dp in landscape and 50dp upright, but it is ignored when centrado
 * is set, which forces 24dp.
 */
@Composable
internal fun ColunaCel(
    deitado: Boolean,
    topo: Dp = if (deitado) 14.dp else 50.dp,
    estica: Boolean = false,
    teclado: Boolean = false,
    centrado: Boolean = false,
    conteudo: @Composable ColumnScope.() -> Unit,
) =
    BoxWithConstraints(
        Modifier.fillMaxSize().fundoAjustes(0.5f, -0.1f, 0.78f)
            .then(if (teclado) Modifier.imePadding() else Modifier),
    ) {
        // Read outside the scroll, because inside verticalScroll the height is unbounded and
        // heightIn would have no visible height to use.
        val altura = maxHeight
        // heightIn comes before padding, so the padding counts inside the minimum; the column is
        // never shorter than the screen, yet it still scrolls when the content is taller.
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                // Centrada, a coluna ocupa pelo menos a altura visivel para o conteudo ficar no meio.
                .then(if (centrado) Modifier.heightIn(min = altura) else Modifier)
                .padding(
                    start = if (deitado) 60.dp else 20.dp,
                    top = if (centrado) 24.dp else topo,
                    end = if (deitado) 60.dp else 20.dp,
                    bottom = 24.dp,
                ),
            verticalArrangement =
                if (centrado) {
                    // CenterVertically only has an effect because heightIn makes the column at
                    // least as tall as the screen; the spacing is 12dp when estica is set and 10dp
                    // otherwise.
                    Arrangement.spacedBy(if (estica) 12.dp else 10.dp, Alignment.CenterVertically)
                } else {
                    Arrangement.spacedBy(if (estica) 12.dp else 10.dp)
                },
            horizontalAlignment =
                if (estica) Alignment.Start else Alignment.CenterHorizontally,
            content = conteudo,
        )
    }

/**
 * Builds a VerificaLista that survives recomposition and is rebuilt only when one of its three
 * texts changes.
 */
@Composable
internal fun lembrarVerificaLista(
    verificar: suspend () -> EstadoConta,
    aoRenovada: () -> Unit,
    aindaVencida: String,
): VerificaLista {
    val escopo = rememberCoroutineScope()
    // Wrapping the callbacks means the remembered VerificaLista calls the latest verificar and
    // aoRenovada without being rebuilt.
    val verificarAtual = rememberUpdatedState(verificar)
    val renovadaAtual = rememberUpdatedState(aoRenovada)
    val semConexao =
        stringResource(R.string.pecas_vencimento_sem_conexao)
    val recusada =
        stringResource(R.string.pecas_vencimento_recusada)
    // Os textos entram na chave para que uma troca de idioma recrie o verificador.
    return remember(aindaVencida, semConexao, recusada) {
        // Receives the composition's coroutine scope, which is cancelled when this composable
        // leaves the composition.
        VerificaLista(
            escopo,
            { verificarAtual.value() },
            { renovadaAtual.value() },
            aindaVencida,
            semConexao,
            recusada,
        )
    }
}

@Composable
internal fun PerguntaNotificacao(
    familia: Familia,
    dias: Int,
    aoSim: () -> Unit,
    aoNao: () -> Unit,
) {
    // aoNao doubles as the close action, so dismissing the box counts as declining.
    CaixaSobreInicio(familia, aoNao, topoCel = 220.dp, larguraDeitado = 480.dp, topoDeitado = 40.dp) {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconeVencimento(IconeDoAviso.SINO_CIANO, 64.dp, 18.dp, 30.dp)
            Text(
                stringResource(R.string.pecas_vencimento_quer_ser_avisado_antes_de_a_lista_vencer),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // A value of 1 uses the singular string; any other value, including 0 or a negative
            // one, goes to the plural string with the number filled in, for example 3.
            val janela =
                if (dias == 1) {
                    stringResource(R.string.pecas_vencimento_um_dia)
                } else {
                    stringResource(R.string.pecas_vencimento_varios_dias, dias)
                }
            Text(
                stringResource(R.string.pecas_vencimento_mandamos_uma_notificacao_de_manha_antes, janela),
                color = CorVencimento.texto70,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
            // Both buttons fill the width: yes uses the filled primary style, and no uses the
            // outlined secondary one.
            BotaoCelAviso(
                stringResource(R.string.pecas_vencimento_sim_quero_ser_avisado),
                aoSim,
                Modifier.fillMaxWidth(),
            )
            BotaoCelAviso(
                stringResource(R.string.pecas_vencimento_agora_nao),
                aoNao,
                Modifier.fillMaxWidth(),
                EstiloCel.SECUNDARIO,
            )
            Text(
                stringResource(R.string.pecas_vencimento_depois_o_celular_pede_a_sua_permissao),
                color = CorVencimento.texto45,
                fontSize = 12.sp,
            )
        }
    }
}
