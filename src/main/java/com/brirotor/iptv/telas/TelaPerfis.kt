package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.tema.Botao
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.EstiloBotao
import com.brirotor.iptv.tema.Rosto
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul

/**
 * "Quem está assistindo?": um ladrilho por perfil (com o selo de [emUso], id → texto do selo),
 * o de adicionar enquanto cabe outro, e "Gerenciar perfis", que faz o toque editar em vez de
 * escolher. Sem [voltar], a tela não tem volta.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TelaPerfis(
    familia: Familia,
    perfis: List<PerfilLocal>,
    aoEscolher: (PerfilLocal) -> Unit,
    aoNovoPerfil: () -> Unit,
    aoEditarPerfil: (PerfilLocal) -> Unit,
    voltar: (() -> Unit)?,
    perfilAtivoId: String?,
    emUso: Map<String, String>,
) {
    // TV gets its own set of sizes; both phone orientations share VarianteCel.
    val v = if (familia == Familia.TV) VarianteTv else VarianteCel
    // Saveable, so the manage mode survives rotation and activity recreation.
    var gerenciando by rememberSaveable { mutableStateOf(false) }
    // The add tile is shown only while there are fewer than Perfis.MAX profiles.
    val cabe = perfis.size < Perfis.MAX
    // O foco começa no perfil ativo; sem ele, no primeiro perfil ou no de adicionar.
    val alvo = when {
        // any() only matched when perfilAtivoId equals a real profile id, so it is non-null here.
        perfis.any { it.id == perfilAtivoId } -> AlvoFocoPerfis.Perfil(perfilAtivoId!!)
        perfis.isNotEmpty() -> AlvoFocoPerfis.Perfil(perfis.first().id)
        cabe -> AlvoFocoPerfis.Adicionar
        else -> AlvoFocoPerfis.Nenhum
    }
    val foco = remember { FocusRequester() }
    // Keyed on alvo, so focus moves again when the target changes. With Nenhum no tile carries the
    // requester. runCatching covers requestFocus throwing when the requester is not yet attached.
    LaunchedEffect(alvo) { if (alvo != AlvoFocoPerfis.Nenhum) runCatching { foco.requestFocus() } }
    // Without voltar no handler is installed here, and Back goes to whatever handles it above this
    // screen.
    if (voltar != null) BackHandler(onBack = voltar)

    Column(
        Modifier.fillMaxSize().fundoAzul().verticalScroll(rememberScrollState()).padding(v.padding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(if (gerenciando) R.string.perfil_gerenciar_perfis else R.string.perfil_quem_esta_assistindo),
            color = Cor.texto, fontSize = v.titulo.sp, fontWeight = v.tituloPeso, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = v.margemTitulo, bottom = v.margemTitulo),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(v.espaco, Alignment.CenterHorizontally), verticalArrangement = Arrangement.spacedBy(v.espaco)) {
            perfis.forEach { p ->
                val focar = alvo == AlvoFocoPerfis.Perfil(p.id)
                // At most one tile carries foco. The click reads gerenciando when it happens, so
                // the same tile edits in manage mode and chooses otherwise.
                Ladrilho(v, p.nome, emUso[p.id], if (focar) Modifier.focusRequester(foco) else Modifier, { if (gerenciando) aoEditarPerfil(p) else aoEscolher(p) }) {
                    Rosto(p.icone, Modifier.size(v.tile), v.cantosTile)
                }
            }
            if (cabe) {
                // This tile takes focus only when there are no profiles to focus.
                Ladrilho(v, stringResource(R.string.perfil_adicionar_perfil), null, if (alvo == AlvoFocoPerfis.Adicionar) Modifier.focusRequester(foco) else Modifier, aoNovoPerfil) {
                    Box(
                        Modifier.size(v.tile).border(2.dp, Cor.linha, RoundedCornerShape(v.cantosTile)),
                        contentAlignment = Alignment.Center,
                    ) { Text("+", color = Cor.texto, fontSize = (v.mais.value).sp) }
                }
            }
        }
        // With no profiles there is nothing to manage, so the toggle is hidden.
        if (perfis.isNotEmpty()) {
            Botao(
                stringResource(if (gerenciando) R.string.perfil_pronto else R.string.perfil_gerenciar_perfis_2),
                { gerenciando = !gerenciando },
                Modifier.padding(top = v.margemBotao), estilo = EstiloBotao.Vidro, tamanho = v.botao.sp,
                preenchimento = androidx.compose.foundation.layout.PaddingValues(horizontal = v.pilulaH, vertical = v.pilulaV),
            )
        }
    }
}

@Composable
private fun Ladrilho(
    v: Variante, nome: String, selo: String?, modifier: Modifier, aoClicar: () -> Unit,
    imagem: @Composable () -> Unit,
) {
    // The width adds the halo on both sides and the padding removes it again, so the image gets
    // exactly v.tile (tile 100, brilho 8 → 116 wide, 100 inside). The caller's modifier comes
    // first so its focusRequester reaches this clickable.
    Column(
        modifier.width(v.tile + v.brilho * 2).focoTv(RoundedCornerShape(v.cantos)).clickable(onClick = aoClicar).padding(v.brilho),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        imagem()
        // Long names are cut to one line.
        Text(nome, color = Cor.texto, fontSize = v.desc.sp, textAlign = TextAlign.Center, maxLines = 1)
        if (selo != null) SeloEmUso(selo, v.tile, v.tv)
    }
}

