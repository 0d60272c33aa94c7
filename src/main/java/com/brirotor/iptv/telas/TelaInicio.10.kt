package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.nav.AbaCel
import com.brirotor.iptv.nav.BarraAbasCel
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.pecas.ArteDestaqueComVeu
import com.brirotor.iptv.telas.pecas.BotaoIcone
import com.brirotor.iptv.telas.pecas.MarcaTexto
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.telas.pecas.brilhoAtras
import com.brirotor.iptv.telas.pecas.paradasDestaque
import com.brirotor.iptv.tema.Rosto
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.esc

private val BrilhoInicio = paradasDestaque(
    Cor.fundo,
    premium = 0.55f,
    claro = 0.80f,
)

/** Início (home) no porte celular: hero do destaque por cima, "Escolha seu streaming" +
 * "Novos filmes" + "Novas séries" por baixo, e a barra de abas inferior fixa. */
@Composable
private fun InicioEmPe(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
) {
    val escala = LocalEscala.current
    val d = e.destaque
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        // The bottom padding of 100dp keeps the last row scrollable past the fixed tab bar, which
        // is drawn over this column. Lowering it hides the end of the content behind the bar.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 100.dp),
        ) {

            // ---- hero do destaque (arte + topo + título/meta + botões) ----
            Box(Modifier.fillMaxWidth()) {

                // fundo da seção: brilho atrás da arte + arte do destaque com véu no fundo azul de
                // carregamento (Cor.fundoAzulCarregar). A arte é limitada à PRÓPRIA seção
                // (matchParentSize + wrapContentHeight(Top)): não estica a composição.
                Box(Modifier.matchParentSize().wrapContentHeight(Alignment.Top, unbounded = true)) {
                    // The brilho box is 560dp tall, 60dp taller than the art below it, so the glow
                    // spills past the art's bottom edge. Its centre at yCentro = 0.25892857 of
                    // 560dp falls at 145dp, well inside the 500dp art.
                    Box(
                        Modifier.fillMaxWidth().height(560.dp).brilhoAtras(
                            alinhamentoX = 0.5f,
                            yCentro = 0.25892857f,
                            paradas = BrilhoInicio,
                        )
                    )
                    // The art is drawn after the glow, so it sits on top of it. The matiz is only
                    // shown when the art is a poster, and a null destaque gives a null url.
                    ArteDestaqueComVeu(
                        url = d?.arte?.url,
                        modifier = Modifier.fillMaxWidth().height(500.dp).bordasSuaves(0f, 0.10f),
                        corVeu = Cor.fundoAzulCarregar,
                        matiz = Cor.fundo,
                        veuFinal = 0.55f,
                        matizAltoFixo = true,
                        mostrarMatiz = d?.arte?.ehPoster == true,
                    )
                }

                // topo (por cima do brilho e da arte): marca + pílula de futebol + ícones + avatar
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 18.dp, top = 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(if (escala.pct > 100) 8.dp else 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Giving the brand weight 1f takes the spare width, which pushes the pill,
                    // icons and avatar to the end of the row.
                    MarcaTexto(
                        modifier = Modifier.weight(1f),
                        tamanhoTexto = 18.sp,
                    )
                    // The pill only shows its text at scale 150% or more. The row gap also shrinks
                    // to 8dp above 100%, to fit larger icons into the same width.
                    PilulaFutebol(
                        comTexto = escala.pct >= 150,
                        aoClicar = { ir(Tela.Futebol) },
                    )
                    BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar), { ir(Tela.Busca()) }, tamanhoIcone = 22.dp)
                    BotaoIcone(
                        Icons.Filled.Refresh,
                        stringResource(R.string.inicio_recarregar_a_lista),
                        recarregar,
                        tamanhoIcone = 22.dp,
                        cor = Cor.ciano,
                    )
                    // The string is read here, outside the semantics lambda, because
                    // stringResource is composable and can't be called inside it.
                    val descTroca = stringResource(R.string.inicio_trocar_perfil)
                    Rosto(
                        perfil.icone,
                        Modifier
                            .size(32.dp)
                            .semantics { contentDescription = descTroca }
                            .clickable(onClick = aoTrocarPerfil),
                        padding = 9.dp,
                        badge = 0.6875f,
                    )
                }

                // título + meta + botões centralizados abaixo do topo
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 18.dp, top = 300.dp)
                        .heightIn(min = 200.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Without a destaque the hero shows a message instead of title and buttons. A
                    // null e.novos means the list is still loading, while an empty list means
                    // there is nothing new yet. This relies on novos being null until loaded.
                    if (d != null) {
                        val titulo = Formatos.tituloLimpo(d.item.name)
                        TituloLogo(
                            titulo = titulo,
                            logo = d.logo,
                            tamanhoTitulo = 52.sp,
                            alturaLogo = 96.dp,
                            centralizado = true,
                            sombra = false,
                        )
                        // The meta line is built from both the item and d.meta. The season text is
                        // passed in for linhaCurta to use.
                        val meta = Formatos.partes(d.item, d.meta)
                        Text(
                            meta.linhaCurta(textoTemporadas(meta)),
                            color = Cor.textoSuave,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
                        )
                        // botões empilhados com escala de texto grande (pct >= 150); lado a lado nas demais.
                        if (escala.pct >= 150) {
                            // At text scale 150% and above, the two buttons stack at full width so
                            // enlarged labels still fit. Otherwise they share one row.
                            Column(
                                Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                BotaoAssistir({ ir(Tela.Player(d.item)) }, Modifier.fillMaxWidth(), tamanho = 15.sp, preenchimento = PaddingValues(13.dp.esc()), claro = false, cantos = 10.dp, icone = 12.dp, espaco = 8.dp)
                                BotaoDetalhes(Modifier.fillMaxWidth(), { ir(Tela.FilmeDetalhe(d.item)) })
                            }
                        } else {
                            // IntrinsicSize.Min together with fillMaxHeight on both buttons makes
                            // them match the taller one's height. The watch button takes the
                            // leftover width, and the details button keeps its own width.
                            Row(
                                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                BotaoAssistir({ ir(Tela.Player(d.item)) }, Modifier.weight(1f).fillMaxHeight(), tamanho = 15.sp, preenchimento = PaddingValues(13.dp.esc()), claro = false, cantos = 10.dp, icone = 12.dp, espaco = 8.dp)
                                BotaoDetalhes(Modifier.fillMaxHeight(), { ir(Tela.FilmeDetalhe(d.item)) })
                            }
                        }
                        // Adds 16dp below the buttons, and only when a destaque exists.
                        Spacer(Modifier.height(16.dp))
                    } else {
                        Recado(
                            stringResource(if (e.novos == null) R.string.inicio_carregando else R.string.inicio_sua_lista_ainda_nao_tem_filmes_novos),
                            Modifier.padding(top = 40.dp),
                        )
                    }
                }
            }

            // ---- Escolha seu streaming + Novos filmes + Novas séries ----
            val cartoes = e.cartoes.orEmpty()
            // Sections with empty or null lists are skipped completely, title included.
            if (cartoes.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_escolha_seu_streaming),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(start = 18.dp, bottom = 10.dp),
                )
                FileiraStreaming(
                    cartoes = cartoes,
                    alturaCard = 160.dp,
                    largCapaEmpilhado = 90.dp,
                    tamanhoLabel = 13.sp,
                    iconeLabel = 12.dp,
                    gapArteLabel = 10.dp,
                    inicio = 18.dp,
                    fim = 0.dp,
                    ir = ir,
                )
            }
            // A null list of novos is treated as empty here. The loading distinction is handled
            // only in the hero.
            val novos = e.novos.orEmpty()
            if (novos.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_novos_filmes),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(
                        start = 18.dp,
                        top = if (cartoes.isNotEmpty()) 18.dp else 0.dp,
                        bottom = 10.dp,
                    ),
                )
                FileiraNovos(
                    itens = novos,
                    altura = 96.dp,
                    largura = 144.dp,
                    gap = 8.dp,
                    gapCard = 10.dp,
                    inicio = 18.dp,
                    fim = 0.dp,
                    ir = ir,
                )
            }
            val series = e.series.orEmpty()
            if (series.isNotEmpty()) {
                TituloSecao(
                    icone = null,
                    texto = stringResource(R.string.inicio_novas_series),
                    tamanho = 16.sp,
                    tamanhoIcone = 0.dp,
                    modifier = Modifier.padding(
                        start = 18.dp,
                        top = if (cartoes.isEmpty() && novos.isEmpty()) 0.dp else 18.dp,
                        bottom = 10.dp,
                    ),
                )
                FileiraNovos(
                    itens = series,
                    altura = 96.dp,
                    largura = 144.dp,
                    gap = 8.dp,
                    gapCard = 10.dp,
                    inicio = 18.dp,
                    fim = 0.dp,
                    ir = ir,
                )
            }
        }

        // barra de abas inferior, fixa (não rola com o conteúdo)
        BarraAbasCel(AbaCel.INICIO, ir, Modifier.align(Alignment.BottomCenter))
    }
}
