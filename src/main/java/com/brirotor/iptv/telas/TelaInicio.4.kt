package com.brirotor.iptv.telas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirotor.iptv.R
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.pecas.BotaoIcone
import com.brirotor.iptv.telas.pecas.MarcaTexto
import com.brirotor.iptv.telas.pecas.MemoriaFoco
import com.brirotor.iptv.telas.pecas.lembrarFoco
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.FileiraEncolhe
import com.brirotor.iptv.tema.LocalEscala
import com.brirotor.iptv.tema.Rosto
import com.brirotor.iptv.tema.espacoBarraTv
import com.brirotor.iptv.tema.esc
import com.brirotor.iptv.tema.focoTv

/** Barra superior: marca, abas, busca, recarregar, configurações e perfil. */
@Composable
private fun BarraTopoTv(
    perfil: PerfilLocal,
    ir: (Tela) -> Unit,
    recarregar: () -> Unit,
    aoTrocarPerfil: () -> Unit,
    memoria: MemoriaFoco,
    /** Recebe o foco do botão de busca, quando informado. */
    focoBusca: FocusRequester?,
    modifier: Modifier,
) {
    // The gap between items comes from the scale percentage, so the bar spacing changes when the
    // user enlarges the UI.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(espacoBarraTv(LocalEscala.current.pct).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // --- marca ---
        MarcaTexto(22.sp, Modifier.padding(end = 6.dp))

        // --- abas: encolhem na escala grande; senão, rolagem horizontal ---
        val grande = LocalEscala.current.pct >= 150
        // This flag is set by the FileiraEncolhe callback and is read back on the next
        // composition. That makes the choice of layout a two-pass decision. The first frame tries
        // compact mode, and a later frame may switch to scrolling.
        var estouro by remember { mutableStateOf(false) }
        // Compact mode is used only while the scale is at least 150 and no overflow has been
        // reported. Once FileiraEncolhe reports an overflow, it falls back to scrolling and stays
        // there. In that branch nothing resets estouro, so the flag holds for as long as this
        // remembered state lives.
        val quebra = grande && !estouro
        // As 5 abas; podem estourar a largura disponível.
        val conteudo: @Composable () -> Unit = {
            AbaTopo(stringResource(R.string.inicio_inicio), 18.sp, 10.dp,
                lembrarFoco(Modifier, memoria, "topo:inicio"),
                quebra, true) {}
            AbaTopo(stringResource(R.string.inicio_tv_ao_vivo), 18.sp, 10.dp,
                lembrarFoco(Modifier, memoria, "topo:aovivo"),
                quebra, false) { ir(Tela.AoVivo()) }
            AbaTopo(stringResource(R.string.inicio_filmes), 18.sp, 10.dp,
                lembrarFoco(Modifier, memoria, "topo:filmes"),
                quebra, false) { ir(Tela.Filmes()) }
            AbaTopo(stringResource(R.string.inicio_series), 18.sp, 10.dp,
                lembrarFoco(Modifier, memoria, "topo:series"),
                quebra, false) { ir(Tela.Series()) }
            AbaTopo(stringResource(R.string.inicio_futebol), 18.sp, 10.dp,
                lembrarFoco(Modifier, memoria, "topo:futebol"),
                quebra, false) { ir(Tela.Futebol) }
        }
        // Both branches take weight(1f) so the tabs fill the space left over after the brand and
        // the fixed buttons on the right. The buttons are measured first and stay visible however
        // many tabs there are.
        if (quebra) {
            // Escala grande: a fileira encolhe as abas; se não couber, avisa para cair na rolagem.
            FileiraEncolhe(Modifier.weight(1f), 18.dp, 8.dp, { estouro = it }, conteudo)
        } else {
            // Padrão: tamanhos normais com rolagem horizontal.
            Row(
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) { conteudo() }
        }

        // --- busca ---
        BotaoIcone(Icons.Filled.Search, stringResource(R.string.inicio_buscar),
            onClick = { ir(Tela.Busca()) },
            modifier = lembrarFoco(if (focoBusca != null) Modifier.focusRequester(focoBusca) else Modifier, memoria, "topo:busca"))
        // --- recarregar a lista (ciano, ao lado da busca) ---
        BotaoIcone(Icons.Filled.Refresh, stringResource(R.string.inicio_recarregar_a_lista),
            onClick = recarregar,
            modifier = lembrarFoco(Modifier, memoria, "topo:recarregar"), tint = Cor.ciano)
        // --- configurações (ao lado do recarregar) ---
        BotaoIcone(Icons.Outlined.Settings, stringResource(R.string.inicio_configuracoes),
            onClick = { ir(Tela.Config) },
            modifier = lembrarFoco(Modifier, memoria, "topo:config"))
        // separador sutil
        Box(Modifier.width(1.dp).height(28.dp).background(Cor.linha))
        // --- perfil ---
        val contPerfil = stringResource(R.string.inicio_trocar_perfil)
        // This shape is passed to focoTv so the focus indicator follows the same rounded corners
        // as the profile button. esc applies the current scale, so the corner grows with the
        // button size.
        val formaBtn = RoundedCornerShape(esc(10.dp))
        // The symbol occupies two thirds of the avatar. At the base size of esc(36.dp), that is
        // about 24dp before scaling.
        Rosto(
            token = perfil.icone,
            modifier = lembrarFoco(Modifier.size(esc(36.dp)), memoria, "topo:perfil")
                .focoTv(formaBtn)
                .semantics { contentDescription = contPerfil }
                .clickable(onClick = aoTrocarPerfil),
            tamanho = esc(10.dp),
            tamanhoSimbolo = 0.6666667f,
        )
    }
}
