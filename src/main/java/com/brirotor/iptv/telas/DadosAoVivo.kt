package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.brirotor.iptv.Item
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.CatAoVivo
import com.brirotor.iptv.telas.comum.Programa

/** Dados e callbacks da tela Ao Vivo. */
private class DadosAoVivo(
    val conta: Conta,
    val tv: Boolean,
    val familia: Familia,
    val cats: List<CatAoVivo>,
    val catSel: String?,
    val catAtual: CatAoVivo?,
    val canais: List<Item>,
    val carregando: Boolean,
    val erro: String?,
    val numeros: Map<String, Int>,
    val atual: Item?,
    val progs: List<Programa>?,
    val agora: Long,
    val busca: String,
    val bloqueado: Boolean,
    val compacto: Boolean,
    val secundario: Boolean,
    val focoCat: FocusRequester,
    val ehFav: (Item) -> Boolean,
    val aoBusca: (String) -> Unit,
    val aoCat: (CatAoVivo) -> Unit,
    val aoCanal: (Item) -> Unit,
    val aoAbrir: (Item) -> Unit,
    val aoFav: (Item) -> Unit,
    val aoTelaCheia: () -> Unit,
    val aoGuia: () -> Unit,
    val aoTrocarCat: () -> Unit,
    val aoTentarDeNovo: () -> Unit,
    val voltar: () -> Unit,
    val rodapeCel: @Composable (() -> Unit),
    // Move o foco da lista de canais para a lista de categorias.
    val aoFocarCat: () -> Unit = {},
    // Incrementar empurra o foco para o primeiro canal.
    val pedidoFocoCanais: Int = 0,
    // Ao trocar de categoria, foca automaticamente no primeiro canal.
    val focoNaPrimeira: Boolean = false,
)
