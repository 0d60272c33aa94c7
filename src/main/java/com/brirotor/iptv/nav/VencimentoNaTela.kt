package com.brirotor.iptv.nav

import androidx.compose.runtime.MutableState

import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.vencimento.AvisoVencimento
import com.brirotor.iptv.vencimento.ConfigVencimento

/** A decisão de vencimento já resolvida para esta tela. */
class VencimentoNaTela(
    val aviso: AvisoVencimento?,
    val revenda: ConfigRevenda?,
    val config: ConfigVencimento?,
    private val tela: Tela,
    private val pergunta: MutableState<Boolean>,
) {
    /** A pergunta só conta quando as regras a permitem nesta tela. */
    val perguntando: Boolean get() = RegrasVencimentoNaTela.perguntaNaTela(pergunta.value, tela)

    /** Aberto quando há aviso ou pergunta na tela. */
    val aberto: Boolean get() = aviso != null || perguntando

    /** Registra se a pergunta deve ser exibida. */
    internal fun perguntar(sim: Boolean) { pergunta.value = sim }
}
