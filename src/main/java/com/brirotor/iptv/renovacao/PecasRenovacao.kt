/*
 * Builds stateless Compose pieces for the renewal screens: QR boxes, reseller contact cards for TV
 * and phone, numbered steps, badges, plan summaries and a waiting indicator, plus a helper that
 * opens an address in another app. Each composable reads only its parameters and the theme colors,
 * so it keeps no state of its own and can be called in any order. Optional inputs decide what
 * appears: a null WhatsApp link removes the QR and its hint, and null callbacks remove the phone
 * buttons. The TV contact cards reuse CaixaQr for the code, while the phone card offers buttons
 * instead.
 */
package com.brirotor.iptv.renovacao

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.CorVencimento
import com.brirotor.iptv.telas.vencimento.EstiloCel
import com.brirotor.iptv.telas.vencimento.Kicker
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.CodigoQr
import com.brirotor.iptv.tema.desfoque
import com.brirotor.iptv.tema.halo

// === Blocos de UI da renovação ======================================================

// QR deliberadamente inválido, mostrado no lugar do código quando a caixa está borrada.
const val QR_FALSO = "exemplo-tv-codigo-vencido"

/** Tenta abrir [endereco] (`tel:` abre o discador); devolve false se não conseguir. */
internal fun abrirEndereco(ctx: Context, endereco: String): Boolean =
    try {
        // A `tel:` address uses ACTION_DIAL, which opens the dialer with the number filled in but
        // does not place the call. Any other address, such as an https link, goes to ACTION_VIEW
        // and whichever app handles it.
        val acao = if (endereco.startsWith("tel:")) Intent.ACTION_DIAL else Intent.ACTION_VIEW
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when ctx is not an Activity, for example an
        // application context. Uri.parse does not validate, so a malformed address can only fail
        // at this call.
        ctx.startActivity(Intent(acao, Uri.parse(endereco)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // True only means the system accepted the launch, not that the user finished anything in
        // the other app.
        true
    } catch (_: ActivityNotFoundException) {
        // No installed app handles this action and URI, so the caller gets false instead of a
        // crash.
        false
    } catch (_: SecurityException) {
        // The resolved activity may refuse the launch, for example when it is not exported; this
        // is also reported as false.
        false
    }

// === QR ===

/** Caixa branca com o QR — [borrado] mostra um código ilustrativo desfocado. */
@Composable
internal fun CaixaQr(
    conteudo: String, lado: Dp, folga: Dp, raio: Dp, descricao: String,
    modifier: Modifier = Modifier, correcaoM: Boolean = false, borrado: Boolean = false, anel: Boolean = false,
) {
    // Modifier order matters: size fixes the outer square, and the halo comes before clip, so
    // whatever the halo draws is not cut by the rounded clip.
    var caixa = modifier.size(lado)
    if (anel) caixa = caixa.halo(CorVencimento.anelQr, 6.dp, raio)
    // Padding comes after the white background, so folga becomes a white margin inside the square;
    // with lado 150 and folga 12, the code gets 126dp.
    caixa = caixa.clip(RoundedCornerShape(raio)).background(Color.White).padding(folga)
    Box(modifier = caixa, contentAlignment = Alignment.TopStart) {
        // When borrado is set, the real content is never passed to the code, so it cannot be read
        // even if the blur has no effect. Correction level M is also turned off in that case.
        CodigoQr(
            conteudo = if (borrado) QR_FALSO else conteudo,
            descricao = descricao,
            modifier = Modifier.fillMaxSize()
                .then(if (borrado) Modifier.alpha(0.3f).desfoque(5.dp) else Modifier),
            correcaoM = correcaoM && !borrado,
        )
    }
}

// === Faixa de contato (TV) ===

/** TV: cartão horizontal com QR à esquerda e dados da revenda à direita. */
@Composable
internal fun ContatoTvAviso(contato: ContatoRevenda, linkWhats: String?, modifier: Modifier = Modifier) {
    val forma = RoundedCornerShape(14.dp)
    // One row holds the optional QR on the left and the text column on the right, vertically
    // centered.
    Row(
        modifier = modifier.fillMaxWidth().clip(forma).background(CorVencimento.caixaTv)
            .border(1.dp, Cor.linha, forma).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The QR and the camera hint below depend on the same link, so they appear or disappear
        // together.
        if (linkWhats != null) {
            CaixaQr(linkWhats, 150.dp, 12.dp, 12.dp, "QR Code do WhatsApp da revenda")
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Kicker("FALE COM A REVENDA")
            Text(contato.nome, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            contato.telefoneBonito?.let {
                // The label depends on whether contato.whatsapp is set, while the number shown is
                // always telefoneBonito. If telefoneBonito is null, the whole line is dropped.
                val via = if (contato.whatsapp != null) "WhatsApp " else "Telefone "
                Text(via + it, fontSize = 14.sp)
            }
            if (linkWhats != null) {
                Text(
                    "Aponte a câmera do celular para o código.",
                    color = Cor.textoFraco, fontSize = 12.sp,
                )
            }
        }
    }
}

/** TV: cartão com o QR do WhatsApp (se houver), título e linhas opcionais de texto e dica. */
@Composable
internal fun CaixaContatoTv(
    linkWhats: String?, titulo: String, linha: String?, dica: String?,
    modifier: Modifier = Modifier,
) {
    val forma = RoundedCornerShape(18.dp)
    // This card looks like ContatoTvAviso, but every text comes from the caller, and it has wider
    // padding and spacing and no fixed width.
    Row(
        modifier = modifier.clip(forma).background(CorVencimento.caixaTv)
            .border(1.dp, Cor.linha, forma).padding(horizontal = 26.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(26.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (linkWhats != null) {
            CaixaQr(linkWhats, 150.dp, 12.dp, 12.dp, "QR Code do WhatsApp da revenda")
        }
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(titulo, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Null lines emit nothing, so spacedBy leaves no empty gap for them.
            linha?.let { Text(it, color = Cor.textoSuave, fontSize = 15.sp) }
            dica?.let { Text(it, color = Cor.textoFraco, fontSize = 13.sp) }
        }
    }
}

// === Faixa de contato (celular) ===

/**
 * Card da revenda. Em pé (`deitado = false`) mostra o telefone na mesma linha do
 * nome; deitado, em linha própria. WhatsApp/Ligar ficam lado a lado.
 */
@Composable
internal fun ContatoCel(
    contato: ContatoRevenda, kicker: String,
    aoWhatsApp: (() -> Unit)?, aoLigar: (() -> Unit)?,
    modifier: Modifier = Modifier, deitado: Boolean = false,
) {
    val forma = RoundedCornerShape(12.dp)
    Column(
        modifier = modifier.clip(forma).background(CorVencimento.cartaoCel)
            .border(1.dp, CorVencimento.bordaCel, forma)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Kicker(kicker, tamanho = 10.sp, espaco = 1.4.sp)
        // When deitado, the name and phone sit on separate lines. Otherwise a single annotated
        // Text keeps both in one paragraph, and it wraps as one unit.
        if (deitado) {
            Text(contato.nome, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            contato.telefoneBonito?.let { Text(it, color = Cor.textoSuave, fontSize = 13.sp) }
        } else {
            val telefone = contato.telefoneBonito
            Text(buildAnnotatedString {
                withStyle(SpanStyle(fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)) { append(contato.nome) }
                if (telefone != null) {
                    // The " · " separator is added only when a phone exists, so a name alone has
                    // no trailing dot.
                    withStyle(SpanStyle(color = Cor.textoSuave, fontSize = 13.sp)) { append(" · $telefone") }
                }
            })
        }
        // The button row, with its 8dp top padding, is skipped entirely when both callbacks are
        // null.
        if (aoWhatsApp != null || aoLigar != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
            ) {
                if (aoWhatsApp != null) {
                    // Each button gets weight 1f, so two buttons split the width equally and a
                    // single button fills the row.
                    BotaoCelAviso("WhatsApp", aoWhatsApp, Modifier.weight(1f), estilo = EstiloCel.WHATSAPP)
                }
                if (aoLigar != null) {
                    BotaoCelAviso("Ligar", aoLigar, Modifier.weight(1f), estilo = EstiloCel.PEQUENO)
                }
            }
        }
    }
}

// === Peças visuais pequenas ===

/** Lista numerada de etapas. */
@Composable
internal fun Passos(itens: List<String>, tv: Boolean, modifier: Modifier = Modifier) {
    // The tv flag scales the spacing, circle size and fonts, for example a 30dp circle on TV
    // against 24dp on phone.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(if (tv) 14.dp else 10.dp),
        horizontalAlignment = Alignment.Start) {
        // Numbering starts from indice + 1, so the first item shows "1". An empty list renders an
        // empty column.
        itens.forEachIndexed { indice, texto ->
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(if (tv) 12.dp else 10.dp)) {
                Box(
                    modifier = Modifier.size(if (tv) 30.dp else 24.dp).border(2.dp, Cor.ciano, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("${indice + 1}", fontSize = if (tv) 14.sp else 12.sp, fontWeight = FontWeight.ExtraBold)
                }
                Text(texto, fontSize = if (tv) 16.sp else 13.sp)
            }
        }
    }
}

/** Selo em contorno (Atual, Economia, Âmbar). */
@Composable
internal fun Selo(texto: String, tipo: TipoSelo, modifier: Modifier = Modifier) {
    // This when is an expression, so it must cover every TipoSelo; a new kind needs its own color
    // triple here.
    val (tinta, fundo, borda) = when (tipo) {
        TipoSelo.ATUAL -> Triple(Cor.rotulo, CorVencimento.cianoSelo, CorVencimento.cianoSeloBorda)
        TipoSelo.ECONOMIA -> Triple(CorVencimento.verde, CorVencimento.verdeFundo, CorVencimento.verdeSeloBorda)
        TipoSelo.AMBAR -> Triple(CorVencimento.ambar, CorVencimento.ambarSelo, CorVencimento.ambarBorda)
    }
    // A 999dp radius is larger than half of any badge height, so both ends come out fully round.
    val forma = RoundedCornerShape(999.dp)
    Text(
        text = texto, modifier = modifier.clip(forma).background(fundo).border(1.dp, borda, forma)
            .padding(horizontal = 10.dp, vertical = 3.dp), color = tinta,
        fontSize = 11.sp, fontWeight = FontWeight.Bold,
    )
}

/** Resumo do plano, versão TV. */
@Composable
internal fun ResumoTv(r: ResumoPlano, modifier: Modifier = Modifier) {
    val forma = RoundedCornerShape(16.dp)
    // SpaceBetween pushes the validity column to the right edge. Without novaValidade, the left
    // column stands alone.
    Row(
        modifier = modifier.fillMaxWidth().clip(forma).background(CorVencimento.caixaTv)
            .border(1.dp, Cor.linha, forma).padding(horizontal = 22.dp, vertical = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text("Plano ${r.nome}", color = Cor.textoSuave, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(r.valor, fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
            // obs is optional; when it is null, the card keeps only the name and value.
            r.obs?.let { Text(it, color = Cor.textoSuave, fontSize = 13.sp) }
        }
        r.novaValidade?.let {
            Column(horizontalAlignment = Alignment.End) {
                Kicker("NOVA VALIDADE")
                Text(it, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/** Resumo do plano, versão celular; `deitado` reduz as fontes. */
@Composable
internal fun ResumoCel(r: ResumoPlano, modifier: Modifier = Modifier, deitado: Boolean = false) {
    val forma = RoundedCornerShape(14.dp)
    // The phone version uses bordaCartao for the border. deitado shrinks the padding and fonts,
    // for example the value drops from 30sp to 24sp.
    Row(
        modifier = modifier.fillMaxWidth().clip(forma).background(CorVencimento.caixaTv)
            .border(1.dp, CorVencimento.bordaCartao, forma)
            .padding(horizontal = if (deitado) 14.dp else 16.dp, vertical = if (deitado) 10.dp else 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text("Plano ${r.nome}", color = Cor.textoSuave, fontSize = if (deitado) 12.sp else 13.sp)
            Text(r.valor, fontSize = if (deitado) 24.sp else 30.sp, fontWeight = FontWeight.ExtraBold)
            r.obs?.let { Text(it, color = Cor.textoSuave, fontSize = 12.sp) }
        }
        r.novaValidade?.let {
            Column(horizontalAlignment = Alignment.End) {
                // The kicker is made smaller here, matching the kicker in ContatoCel.
                Kicker("NOVA VALIDADE", tamanho = 10.sp, espaco = 1.4.sp)
                Text(it, fontSize = if (deitado) 15.sp else 17.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/** Indicador “aguardando pagamento”: ponto colorido com halo seguido do texto. */
@Composable
internal fun Aguardando(
    tv: Boolean, texto: String = "Aguardando pagamento…", cor: Color = Cor.ciano,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier, verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(if (tv) 10.dp else 8.dp),
    ) {
        // The dot gets a halo at 20% alpha of the same color, applied before the circular clip.
        // The tv flag sets the dot at 10dp or 8dp, with a 5dp or 4dp halo.
        Box(
            modifier = Modifier.size(if (tv) 10.dp else 8.dp)
                .halo(cor.copy(alpha = 0.20f), if (tv) 5.dp else 4.dp, 99.dp)
                .clip(CircleShape).background(cor),
        )
        // The defaults give the cyan dot and the text "Aguardando pagamento…"; callers can
        // override both the text and the color.
        Text(texto, fontSize = if (tv) 17.sp else 14.sp, fontWeight = FontWeight.Bold)
    }
}
