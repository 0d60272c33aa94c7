package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.Destaque
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.Formatos
import com.brirotor.iptv.telas.pecas.ArteDestaqueComVeu
import com.brirotor.iptv.telas.pecas.BotaoIcone
import com.brirotor.iptv.telas.pecas.MarcaTexto
import com.brirotor.iptv.telas.pecas.Recado
import com.brirotor.iptv.telas.pecas.TituloLogo
import com.brirotor.iptv.telas.pecas.brilhoAtras
import com.brirotor.iptv.telas.pecas.comEstrelaCiano
import com.brirotor.iptv.telas.pecas.paradasDestaque
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.Rosto
import com.brirotor.iptv.tema.esc

// Paradas do brilho atrás do hero do Início.
private val BrilhoInicio = paradasDestaque(Cor.fundo, 0.55f, 0.8f)

// DEITADO (celular/tablet): barra única com marca, abas, Buscar/Recarregar/Config e o
// avatar (cujo clique troca de perfil), hero do destaque e fileiras rolando à esquerda.
@Composable
private fun InicioDeitado(
    e: EstadoInicio,
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit
) {
    val escala = LocalEscala.current
    // Destaque may be null while loading or when the list has none; every use below checks for
    // null, and the artwork receives a null url in that case.
    val d = e.destaque
    Box(Modifier.fillMaxSize().background(Cor.fundo)) {
        // Coluna única rolável: topo e conteúdo rolam juntos.
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // Brilho atrás do hero.
            Box(Modifier.fillMaxWidth().height(380.dp).brilhoAtras(0.7156398f, 0.39473686f, BrilhoInicio))

            // Arte de fundo do destaque com véu e bordas suaves.
            ArteDestaqueComVeu(
                url = d?.arte?.url,
                fundoAzulCarregar = Cor.fundoAzulCarregar,
                fundo = Cor.fundo,
                modifier = bordasSuaves(Modifier.fillMaxWidth().height(300.dp), 0f, 0.25f),
                escurecer = 0.6f,
                ehPoster = d?.arte?.ehPoster == true
            )

            // Glow, artwork and this column are stacked in one Box inside the vertical scroll, so
            // the artwork scrolls away with the bar instead of staying pinned behind it.
            Column {
                // === Barra única: marca, abas e ações. ===
                Row(
                    Modifier.fillMaxWidth().padding(start = 44.dp, end = 44.dp, top = 14.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Marca; Buscar fica fora da rolagem das abas.
                    MarcaTexto(sp = 15.sp, modifier = Modifier.padding(end = 4.dp))
                    // Abas rolam na horizontal quando não cabem.
                    Row(
                        Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Início is the current screen, so its tab is marked active and its click
                        // does nothing; the other tabs navigate through ir.
                        AbaTopo(stringResource(R.string.inicio_inicio), 14.sp, 8.dp, ativa = true, aoClicar = {})
                        AbaTopo(stringResource(R.string.inicio_ao_vivo), 14.sp, 8.dp, aoClicar = { ir(Tela.AoVivo()) })
                        AbaTopo(stringResource(R.string.inicio_filmes), 14.sp, 8.dp, aoClicar = { ir(Tela.Filmes()) })
                        AbaTopo(stringResource(R.string.inicio_series), 14.sp, 8.dp, aoClicar = { ir(Tela.Series()) })
                    // Futebol and Config are passed as objects, while the other destinations are
                    // built fresh with ().
                    AbaTopo(stringResource(R.string.inicio_futebol), 14.sp, 8.dp, aoClicar = { ir(Tela.Futebol) })
                    }
                    // Search, reload and settings sit outside the tab scroller, so they stay
                    // visible however many tabs overflow.
                    BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar), { ir(Tela.Busca()) }, cantos = 20.dp)
                    BotaoIcone(Icons.Filled.Refresh, stringResource(R.string.inicio_recarregar_a_lista), recarregar, cantos = 20.dp, cor = Cor.ciano)
                    BotaoIcone(Icons.Outlined.Settings, stringResource(R.string.inicio_configuracoes), { ir(Tela.Config) }, cantos = 20.dp)
                    // Avatar: o clique troca de perfil.
                    val trocarPerfil = stringResource(R.string.inicio_trocar_perfil)
                    // The avatar size and inner spacing go through esc(), so they follow
                    // LocalEscala like the Assistir padding, while the tabs use fixed sizes.
                    Rosto(
                        perfil.icone,
                        Modifier.size(32.dp.esc()).semantics { contentDescription = trocarPerfil }.clickable(onClick = aoTrocarPerfil),
                        9.dp.esc(), 0.625f
                    )
                }

                // === Conteúdo: hero + fileiras ===
                Column(Modifier.padding(top = 20.dp, bottom = 24.dp)) {
                    // Hero: info do destaque à esquerda, arte como fundo.
                    Column(
                        Modifier
                            .heightIn(min = 186.dp).padding(start = 44.dp, bottom = if (d != null) 24.dp else 0.dp)
                            .width(360.dp)
                    ) {
                        // Title, metadata, synopsis and Assistir all depend on d; a null destaque
                        // swaps the whole block for a status message and drops the hero's bottom
                        // padding to zero.
                        if (d != null) {
                            // The raw item name goes through tituloLimpo before it reaches
                            // TituloLogo, which also receives the logo; the same name field is
                            // never shown uncleaned here.
                            val nome = Formatos.tituloLimpo(d.item.name)
                            TituloLogo(titulo = nome, logo = d.logo, sp = 50.sp, cantos = 80.dp)
                            // Linha de metadados (com temporadas, se série), estrela em ciano.
                            val partes = Formatos.partes(d.item, d.meta)
                            // Metadata comes from both the item and its meta; textoTemporadas adds
                            // the season count only when partes describes a series.
                            Text(
                                partes.linhaCurta(textoTemporadas(partes)).comEstrelaCiano(),
                                Modifier.padding(top = 8.dp, bottom = 6.dp),
                                fontSize = 11.sp, fontWeight = FontWeight.Bold
                            )
                            // Sinopse em até 2 linhas.
                            val sinopse = d.meta.plot
                            // The synopsis hides at scales that set escondeSinopse, and also when
                            // the plot is null or blank, so the hero never shows an empty padded
                            // text line.
                            if (!escala.escondeSinopse) {
                                if (!sinopse.isNullOrBlank()) Text(
                                    sinopse, Modifier.padding(bottom = 10.dp),
                                    color = Cor.textoSuave, fontSize = 11.sp, lineHeight = 16.5.sp,
                                    overflow = TextOverflow.Ellipsis, maxLines = 2
                                )
                            }
                            // Botão Assistir abre o destaque.
                            val abrir = remember(ir, d) { { abrirDestaque(ir, d) } }
                            BotaoAssistir(abrir, Modifier, tamanho = 13.sp,
                                preenchimento = PaddingValues(horizontal = 18.dp.esc(), vertical = 9.dp.esc()),
                                claro = true, cantos = 8.dp, icone = 11.dp, espaco = 8.dp)
                        } else {
                            // With no destaque, a null novos is read as still loading, while a
                            // non-null one (even empty) means loading finished without new films.
                            Recado(
                                if (e.novos == null) stringResource(R.string.inicio_carregando)
                                else stringResource(R.string.inicio_sua_lista_ainda_nao_tem_filmes_novos),
                                tamanho = 13.sp
                            )
                        }
                    }
                    // Fileiras: streaming (cartões 160x90), filmes novos e séries novas.
                    val cartoes = e.cartoes ?: emptyList()
                    // Each row is emitted only when its list is non-empty; a null list (not yet
                    // loaded) is treated the same as an empty one, so nothing is drawn for it.
                    if (cartoes.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_escolha_seu_streaming), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp))
                        FileiraStreaming(cartoes, 160.dp, 90.dp, 12.sp, 12.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                    val novos = e.novos ?: emptyList()
                    if (novos.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_novos_filmes), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp, top = if (cartoes.isEmpty()) 0.dp else 18.dp))
                        FileiraNovos(novos, 96.dp, 144.dp, 8.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                    val series = e.series ?: emptyList()
                    if (series.isNotEmpty()) {
                        TituloSecao(null, stringResource(R.string.inicio_novas_series), 14.sp, 0.dp,
                            modifier = Modifier.padding(start = 44.dp, bottom = 8.dp,
                                top = if (cartoes.isNotEmpty() || novos.isNotEmpty()) 18.dp else 0.dp))
                        FileiraNovos(series, 96.dp, 144.dp, 8.dp, 10.dp, 44.dp, 0.dp, ir)
                    }
                }
            }
        }
    }
}
