/*
 * Lays out the TV home screen as up to three stacked sections: streaming cards, new movies and new
 * series. Each section is drawn only when its list is non-null and non-empty. When focus enters a
 * row, a scroll is launched on the caller's coroutine scope. The streaming row scrolls to offset
 * 0. The movie and series rows pass their own measured top and height, plus the visible area
 * height, to RolarAteFaixaNovos or RolarAteFaixaSeries. Those measurements live in caller-owned
 * MutableIntState and are rewritten on every layout pass, so scroll targets follow the current
 * layout.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.telas.pecas.rolarSemDisputa
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Theaters
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirotor.iptv.R
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.FocoInicial
import com.brirotor.iptv.telas.pecas.MemoriaFoco

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Conteúdo do Início na TV: faixa de streaming, novos filmes e novas séries.
 * Ao subir o foco a partir de uma faixa, a tela rola até ela
 * (rolarAteTopo/Novos/Series).
 */
@Composable
internal fun ConteudoInicioTv(
    estado: EstadoInicio,
    aoNavegar: (Tela) -> Unit,
    inicial: FocoInicial,
    requester: FocusRequester?,
    memoriaFoco: MemoriaFoco?,
    escopo: CoroutineScope,
    rolagem: ScrollState,
    topoNovos: MutableIntState,
    alturaNovos: MutableIntState,
    capaNovos: Dp,
    tituloNovos: MutableIntState,
    alturaArea: MutableIntState,
    topoSeries: MutableIntState,
    alturaSeries: MutableIntState,
) {
    // The column keeps a minimum height of 162.dp even if the streaming row measures shorter.
    estado.cartoes?.takeIf { it.isNotEmpty() }?.let { cartoes ->
        Column(
            modifier = Modifier.heightIn(min = 162.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            TituloSecao(Icons.Outlined.PlayCircle, stringResource(R.string.inicio_escolha_seu_streaming), 20.sp, 22.dp, Modifier.padding(start = 30.dp, bottom = 14.dp))
            // The shared requester is attached here only when the initial focus is CARTAO, so it
            // never lands on two rows at once.
            val frFaixa = if (inicial == FocoInicial.CARTAO) requester else null
            // Focusing any streaming card scrolls back to the very top, because this section is
            // always first when present.
            FileiraStreaming(
                cartoes, 208.dp, 117.dp, 15.sp, 14.dp, 18.dp, 30.dp, 6.dp,
                aoNavegar, frFaixa, memoriaFoco,
                aoFocar = { escopo.launch { rolarSemDisputa(rolagem, 0) } },
            )
        }
    }

    // The spacer uses the same non-empty test as the section above, so no gap appears when
    // streaming is absent.
    estado.novos?.takeIf { it.isNotEmpty() }?.let { novos ->
        if (estado.cartoes?.isNotEmpty() == true) Spacer(Modifier.height(24.dp))
        Column(
            modifier = Modifier.onGloballyPositioned { co ->
                topoNovos.intValue = co.positionInParent().y.roundToInt()   // alvo do rolar Novos
                alturaNovos.intValue = co.size.height                        // altura da seção
            },
            verticalArrangement = Arrangement.Top,
        ) {
            // The title's height is recorded separately in tituloNovos whenever its size changes.
            TituloSecao(Icons.Outlined.Theaters, stringResource(R.string.inicio_novos_filmes), 20.sp, 22.dp, Modifier.padding(start = 30.dp, bottom = 6.dp).onSizeChanged { tituloNovos.intValue = it.height })
            // capa na proporção 136:200
            val wCapa = capaNovos * 136f / 200f
            FileiraNovos(
                novos, wCapa, capaNovos, 10.dp, 16.dp, 30.dp, 6.dp, aoNavegar,
                aoFocar = { escopo.launch(block = RolarAteFaixaNovos(rolagem, topoNovos, alturaNovos, alturaArea)) },
                foco = if (inicial == FocoInicial.CAPA) requester else null,
                memoria = memoriaFoco,
            )
        }
    }
    // A gap is added if either earlier section was drawn, so series never starts with a leading
    // spacer.
    estado.series?.takeIf { it.isNotEmpty() }?.let { series ->
        if (estado.cartoes?.isNotEmpty() == true || estado.novos?.isNotEmpty() == true) Spacer(Modifier.height(24.dp))
        Column(
            modifier = Modifier.onGloballyPositioned { co ->
                topoSeries.intValue = co.positionInParent().y.roundToInt()   // alvo do rolar Séries
                alturaSeries.intValue = co.size.height
            },
            verticalArrangement = Arrangement.Top,
        ) {
            TituloSecao(Icons.Outlined.LiveTv, stringResource(R.string.inicio_novas_series), 20.sp, 22.dp, Modifier.padding(start = 30.dp, bottom = 6.dp))
            val wCapa = capaNovos * 136f / 200f
            // No foco argument is passed, so the series row never receives the initial focus
            // requester.
            FileiraNovos(
                series, wCapa, capaNovos, 10.dp, 16.dp, 30.dp, 6.dp, aoNavegar,
                aoFocar = { escopo.launch(block = RolarAteFaixaSeries(rolagem, topoSeries, alturaSeries, alturaArea)) },
                memoria = memoriaFoco,
            )
        }
    }
}
