/*
 * Shows a first-run choice between two screen formats, upright or lying, and reports the choice
 * when the user taps continue. TelaFormato keeps the current pick in saveable state and picks one
 * of two layouts from the Familia. On a lying phone the two cards sit side by side; on every other
 * family they are stacked. Each card is drawn by Opcao from one of the two MedidasOpcao presets.
 * Tapping a card only changes the local pick; only the continue button passes the chosen Formato
 * to aoContinuar.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.conta.Formato
import com.brirotor.iptv.distribuicao.MarcaApp
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.tema.AlinhamentoMarca
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.MarcaNaCaixa
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import com.brirotor.iptv.tema.halo

// Medidas dos cartões na TV e no celular em pé (cartões empilhados).
private val OpcaoEmPe = MedidasOpcao(
    raio = 18.dp, padding = 14.dp, gap = 16.dp, aparelhoRaio = 5.dp, caixa = 120.dp,
    espacoTexto = 10.dp, espacoLinhas = 5.dp,
    titulo = 20, desc = 13,
    linha = 1.45f, aparelhoPadding = 6.dp,
)

// Medidas dos cartões no celular deitado (cartões lado a lado).
private val OpcaoDeitado = MedidasOpcao(
    raio = 16.dp, padding = 12.dp, gap = 12.dp, aparelhoRaio = 4.dp, caixa = 96.dp,
    espacoTexto = 9.dp, espacoLinhas = 4.dp,
    titulo = 17, desc = 12,
    linha = 1.4f, aparelhoPadding = 4.dp,
)

/**
 * Because rememberSaveable is keyed on inicial, the pick survives recreation such as rotation but
 * resets to inicial when the caller passes a different value. aoContinuar is called only from the
 * button and may be called repeatedly with the same value.
 */
@Composable
fun TelaFormato(familia: Familia, inicial: Formato, aoContinuar: (Formato) -> Unit) {
    // A escolha recomeça do formato inicial sempre que ele muda.
    var escolha by rememberSaveable(inicial) { mutableStateOf(inicial) }

    // Only CEL_DEITADO gets the side-by-side layout; any other Familia value falls through to the
    // stacked branch.
    if (familia == Familia.CEL_DEITADO) {
        // Celular deitado: os dois cartões lado a lado, com rolagem se a tela for curta.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .fundoAzul(),
        ) {
            // verticalScroll comes before heightIn(min = maxHeight), so the column is at least as
            // tall as the visible box but may grow and scroll. That minimum height gives the
            // weighted Spacer below room to push the button to the bottom when the content is
            // short.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 44.dp, vertical = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The app name from MarcaApp is passed as a format argument to the string
                // resource.
                Text(stringResource(R.string.formato_bem_vindo_ao_2, MarcaApp.nome), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                // The bottom padding adds to the column's 8.dp spacing, giving 14.dp before the
                // cards.
                Text(stringResource(R.string.formato_como_prefere_usar_da_para_trocar_depois), fontSize = 14.sp, color = Cor.textoSuave, modifier = Modifier.padding(bottom = 6.dp))
                // height(IntrinsicSize.Min) + fillMaxHeight nos cartões: os dois ficam com a
                // mesma altura.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon is 40 wide by 72 tall, an upright device inside the 96.dp box from
                    // OpcaoDeitado. Equal weight gives each card half the row's width after the
                    // 16.dp gap.
                    Opcao(
                        nome = stringResource(R.string.formato_em_pe_vertical), desc = stringResource(R.string.formato_menu_embaixo_capas_em_3_colunas), w = 40.dp, h = 72.dp, m = OpcaoDeitado,
                        marcado = escolha == Formato.EM_PE, modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(), aoTocar = { escolha = Formato.EM_PE },
                    )
                    // Width and height are swapped here (72 by 40) so the icon reads as a lying
                    // device.
                    Opcao(
                        nome = stringResource(R.string.formato_deitado_horizontal_2), desc = stringResource(R.string.formato_igual_a_tv_menu_no_topo_capas_grandes), w = 72.dp, h = 40.dp, m = OpcaoDeitado,
                        marcado = escolha == Formato.DEITADO, modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(), aoTocar = { escolha = Formato.DEITADO },
                    )
                }
                // The Spacer takes whatever height is left, so the button sits at the bottom when
                // the content fits and right after the cards when it does not.
                Spacer(Modifier.weight(1f))
                // The button keeps its natural width but never less than 260.dp, and it sends the
                // pick held at the moment of the tap.
                Botao(stringResource(R.string.formato_continuar), { aoContinuar(escolha) }, Modifier.widthIn(min = 260.dp), tamanho = 15.sp, preenchimento = PaddingValues(horizontal = 26.dp, vertical = 12.dp))
            }
        }
    } else {
        // TV / celular em pé: cartões empilhados.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .fundoAzul(),
        ) {
            // Horizontal padding is small, 20.dp, so the stacked cards can span almost the full
            // width; the 60.dp top leaves space above the brand mark.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(start = 20.dp, top = 60.dp, end = 20.dp, bottom = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The brand mark appears only in this stacked layout, not in the lying-phone
                // layout.
                MarcaNaCaixa(altura = 21.sp, tamanho = 18.sp, alinhamento = AlinhamentoMarca.Centro)
                Text(stringResource(R.string.formato_bem_vindo_ao, MarcaApp.nome), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 26.dp))
                Text(stringResource(R.string.formato_como_prefere_usar), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.formato_escolha_o_formato_da_tela_da_para_trocar), fontSize = 15.sp, color = Cor.textoSuave, textAlign = TextAlign.Center, modifier = Modifier.padding(bottom = 10.dp))

                // The cards use the larger OpcaoEmPe sizes. The icon is 46 by 84, which fits
                // inside the 120.dp box.
                Opcao(
                    nome = stringResource(R.string.formato_em_pe_vertical), desc = stringResource(R.string.formato_menu_embaixo_capas_em_3_colunas_bom_para), w = 46.dp, h = 84.dp, m = OpcaoEmPe,
                    marcado = escolha == Formato.EM_PE, modifier = Modifier.fillMaxWidth(), aoTocar = { escolha = Formato.EM_PE },
                )
                // The same sizes as the card above, swapped to 84 by 46 so the icon is wide.
                Opcao(
                    nome = stringResource(R.string.formato_deitado_horizontal), desc = stringResource(R.string.formato_igual_a_tv_menu_no_topo_capas_grandes_bo), w = 84.dp, h = 46.dp, m = OpcaoEmPe,
                    marcado = escolha == Formato.DEITADO, modifier = Modifier.fillMaxWidth(), aoTocar = { escolha = Formato.DEITADO },
                )

                // This works like the Spacer in the other branch and pushes the full-width button
                // down when there is spare height.
                Spacer(Modifier.weight(1f))
                // The button spans the full width here, unlike the 260.dp minimum in the lying
                // layout.
                Botao(stringResource(R.string.formato_continuar), { aoContinuar(escolha) }, Modifier.fillMaxWidth(), preenchimento = PaddingValues(horizontal = 26.dp, vertical = 15.dp))
            }
        }
    }
}

/**
 * Draws one selectable card: a device icon on the left and a title and description on the right.
 * The caller's modifier is applied first, so its weight, fillMaxHeight or fillMaxWidth size the
 * whole card. The inner padding is m.padding plus m.borda so the content clears the border; with
 * OpcaoEmPe that is 14 plus 2, which gives 16.dp.
 */
@Composable
private fun Opcao(
    nome: String,
    desc: String,
    w: Dp,
    h: Dp,
    m: MedidasOpcao,
    marcado: Boolean,
    modifier: Modifier,
    aoTocar: () -> Unit,
) {
    // One shape is shared by the focus ring, halo, clip and border, so all of them follow the same
    // corner radius.
    val forma = RoundedCornerShape(m.raio)
    // O escolhido fica invertido: fundo claro e texto na cor do fundo.
    val tinta = if (marcado) Cor.fundo else Cor.texto
    // focoTv and halo come before clip, so they are not clipped to the card shape. clickable comes
    // after clip, so the press feedback stays inside the rounded corners. background and border
    // use the same colours for marked, so a marked card shows as one solid shape.
    Row(
        modifier = modifier
            .focoTv(forma, marcado)
            // Só o escolhido ganha um halo ciano translúcido.
            .halo(if (marcado) Cor.ciano.copy(alpha = 0.35f) else Color.Transparent, largura = m.halo, raio = m.raio)
            .clip(forma)
            .background(if (marcado) Cor.texto else Color(0x73103E7E))
            .border(m.borda, if (marcado) Cor.texto else Color(0x33AFC6E6), forma)
            .clickable(onClick = aoTocar)
            .padding(m.padding + m.borda),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(m.gap),
    ) {
        // Ícone: retângulo no formato do aparelho (em pé = alto; deitado = largo) com o
        // conteúdo ciano dentro.
        Box(Modifier.size(m.caixa), contentAlignment = Alignment.Center) {
            // The device body inverts with the card, using Cor.fundo on a marked card and
            // Cor.texto otherwise, so it always contrasts with the card background.
            // aparelhoPadding leaves a frame around the cyan screen.
            Box(
                modifier = Modifier
                    .size(w, h)
                    .clip(RoundedCornerShape(m.aparelhoRaio))
                    .background(if (marcado) Cor.fundo else Cor.texto)
                    .padding(m.aparelhoPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // The cyan-to-dark-cyan gradient is the same for both states; only the frame
                // around it changes colour.
                val conteudo = Brush.linearGradient(listOf(Cor.ciano, Cor.cianoEscuro))
                val r = RoundedCornerShape(5.dp)
                // The screen fills whatever is left after aparelhoPadding, for example 46 by 84
                // minus 6 on each side, which gives 34 by 72.
                Box(Modifier.fillMaxSize().clip(r).background(conteudo))
            }
        }
        // m.espacoTexto sets the gap between the title and the description.
        Column(verticalArrangement = Arrangement.spacedBy(m.espacoTexto), horizontalAlignment = Alignment.Start) {
            Text(nome, fontSize = m.titulo.sp, fontWeight = FontWeight.Bold, color = tinta)
            // Line height scales with font size. For OpcaoEmPe that is 13 times 1.45, about
            // 18.85sp; for OpcaoDeitado it is 12 times 1.4, which is 16.8sp. The description uses
            // tinta at 75 percent alpha so it reads as secondary to the title.
            Text(desc, fontSize = m.desc.sp, lineHeight = (m.desc * m.linha).sp, color = tinta.copy(alpha = 0.75f))
        }
    }
}

/** Medidas de um cartão de formato; `halo` e `borda` valem o mesmo nos dois jeitos. */
private data class MedidasOpcao(
    val raio: Dp,
    val padding: Dp,
    val gap: Dp,
    val aparelhoRaio: Dp,
    val caixa: Dp,
    val espacoTexto: Dp,
    val espacoLinhas: Dp,
    val titulo: Int,
    val desc: Int,
    val linha: Float,
    val aparelhoPadding: Dp,
    val halo: Dp = 6.dp,
    val borda: Dp = 2.dp,
)
