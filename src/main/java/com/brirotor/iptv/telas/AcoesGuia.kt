package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.Programa

/** Todas as ações da tela do guia, agrupadas em um só objeto. */
private class AcoesGuia(
    val aoFocar: (Selecao) -> Unit,
    val aoOk: (Selecao) -> Unit,
    val aoAssistir: (Item) -> Unit,
    val aoLembrar: (Item, Programa) -> Unit,
    val aoBorda: (String, Boolean) -> Boolean,
    val aoMudarJanela: (Int) -> Unit,
    val focoAposFeito: () -> Unit,
    val voltar: () -> Unit,
)
