package com.brirotor.iptv.telas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.R
import com.brirotor.iptv.dados.CatalogoBusca
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.Busca
import com.brirotor.iptv.telas.comum.EscopoBusca
import com.brirotor.iptv.telas.comum.PedidoBusca
import com.brirotor.iptv.telas.comum.ResultadoBusca
import com.brirotor.iptv.telas.pecas.Pilula
import com.brirotor.iptv.tema.CampoRotulado
import com.brirotor.iptv.tema.Cor
import com.brirotor.iptv.tema.focoTv
import com.brirotor.iptv.tema.fundoAzul
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Busca (rota [Tela.Busca]): o termo, as abas do [escopo] e o resultado, calculado sobre os
 * índices da lista; o adulto fica de fora enquanto não liberado. Um canal toca; um filme ou uma
 * série abre o detalhe.
 */
@Composable
fun TelaBusca(familia: Familia, xtream: Profile, escopo: EscopoBusca, ir: (Tela) -> Unit, voltar: () -> Unit) {
    BackHandler(onBack = voltar)
    val t = when (familia) { Familia.TV -> TamBusca.TV; Familia.CEL_EM_PE -> TamBusca.CEL; Familia.CEL_DEITADO -> TamBusca.CEL_DEITADO }
    var termo by rememberSaveable { mutableStateOf("") }
    var aba by rememberSaveable(escopo) { mutableStateOf(Busca.abaInicial(escopo)) }
    val indices by produceState(CatalogoBusca.emCache(), xtream) { value = CatalogoBusca.carregar(xtream) }
    val pedido = PedidoBusca(termo, aba, !AdultGate.unlocked)
    val resultado by produceState<ResultadoBusca?>(null, pedido, indices) {
        val idx = indices
        value = if (idx == null || Busca.curto(termo)) null else withContext(Dispatchers.Default, TelaBuscaTelaBuscaClosure2x1x1(pedido, idx, Busca.ocultarAdulto(pedido.esconder)))
    }
    Column(Modifier.fillMaxSize().fundoAzul().verticalScroll(rememberScrollState()).padding(t.gap * 2), verticalArrangement = Arrangement.spacedBy(t.gapLinha)) {
        CampoRotulado(stringResource(R.string.busca_buscar), termo, { termo = it }, Modifier.fillMaxWidth(), dica = stringResource(R.string.busca_canal_filme_ou_serie))
        Row(horizontalArrangement = Arrangement.spacedBy(t.gap)) {
            Busca.abas(escopo).forEach { a -> Pilula(a.rotulo, a == aba, { aba = a }) }
        }
        val r = resultado
        when {
            indices == null -> Text(stringResource(R.string.busca_carregando_a_lista), color = Cor.textoSuave, fontSize = t.recado)
            Busca.curto(termo) -> Text(stringResource(R.string.busca_digite_pelo_menos_letras_do_canal_filme), color = Cor.textoSuave, fontSize = t.recado)
            r == null -> Text(stringResource(R.string.busca_buscando), color = Cor.textoSuave, fontSize = t.recado)
            r.vazio -> Text(stringResource(R.string.busca_nada_encontrado_para), color = Cor.textoSuave, fontSize = t.recado)
            else -> (r.canais + r.vods).forEach { item -> Achado(item, t) { ir(destino(item)) } }
        }
    }
}

/** Canal toca; série e filme abrem o detalhe. */
private fun destino(item: Item): Tela = when (item.kind) {
    Kind.LIVE -> Tela.Player(item)
    Kind.SERIES -> Tela.SerieDetalhe(item)
    Kind.MOVIE -> Tela.FilmeDetalhe(item)
}

@Composable
private fun Achado(item: Item, t: TamBusca, aoClicar: () -> Unit) {
    val forma = RoundedCornerShape(t.capaRaio)
    val tipo = stringResource(
        when (item.kind) { Kind.LIVE -> R.string.busca_canais_ao_vivo; Kind.MOVIE -> R.string.busca_filme; Kind.SERIES -> R.string.busca_serie },
    )
    Column(Modifier.fillMaxWidth().focoTv(forma).background(Cor.card, forma).clickable(onClick = aoClicar).padding(t.padCanal), verticalArrangement = Arrangement.spacedBy(t.gapNome)) {
        Text(tipo.uppercase(), color = Cor.rotulo, fontSize = t.tipo, fontWeight = t.rotuloPeso, letterSpacing = t.rotuloEspaco)
        Text(item.name, color = Cor.texto, fontSize = t.nomeCanal, fontWeight = FontWeight.Bold)
    }
}
