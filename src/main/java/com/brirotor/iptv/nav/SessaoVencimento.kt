package com.brirotor.iptv.nav

import com.brirotor.iptv.atualizacao.MaisTarde
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.InfoConta
import com.brirotor.iptv.vencimento.ConfigDaSessao

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * O vencimento da conta guardado **por sessão**, só na memória.
 */
object SessaoVencimento {
    /** O "mais tarde" desta sessão. */
    val fechado = MaisTarde()

    /**
     * Holds only the latest reading. Each publish replaces the account and its info together as
     * one pair.
     */
    private val _lida = MutableStateFlow<Pair<Conta, InfoConta>?>(null)
    val lida = _lida.asStateFlow()

    /** Quantas vezes a sessão **voltou**. */
    private val _voltas = MutableStateFlow(0)
    /**
     * A counter that only grows. Observers can react to each return even when nothing else
     * changed.
     */
    val voltas = _voltas.asStateFlow()

    /**
     * Liberada para conferir a conta depois de um retorno. Nada na sessão segura a conferência,
     * então ela fica liberada desde o início.
     */
    val liberada = MutableStateFlow(true).asStateFlow()

    /** Registra a leitura mais recente da conta. */
    fun publicar(conta: Conta, info: InfoConta) {
        _lida.value = conta to info
    }

    /** Esquece a configuração da sessão e conta mais uma volta. */
    fun voltou() {
        // The session config is forgotten before the counter goes up, so anyone reacting to the
        // new count sees it already cleared.
        ConfigDaSessao.esquecer()
        _voltas.value = _voltas.value + 1
    }
}
