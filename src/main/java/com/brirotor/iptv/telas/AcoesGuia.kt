package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.Programa

/** Todas as ações da tela do guia, agrupadas em um só objeto. */
internal class AcoesGuia(
    val aoFocar: (Selecao) -> Unit,
    val aoOk: (Selecao) -> Unit,
    val aoAssistir: (Item) -> Unit,
    val aoLembrar: (Item, Programa) -> Unit,
    val aoBorda: (String, Boolean) -> Boolean,
    val aoMudarJanela: (Int) -> Unit,
    val focoAposFeito: () -> Unit,
    val voltar: () -> Unit,
)

/** O bloco da grade em foco ou escolhido: o canal, o início do programa (null sem programa) e a posição. */
internal data class Selecao(val canal: String, val inicio: Long?, val pos: Int)
