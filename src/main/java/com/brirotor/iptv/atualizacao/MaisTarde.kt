package com.brirotor.iptv.atualizacao

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * O "mais tarde" de um popup: vale enquanto o app fica na frente. Cada volta do segundo plano
 * é uma nova abertura e o desfaz.
 */
class MaisTarde {
    private val _adiado = MutableStateFlow(false)
    val adiado: StateFlow<Boolean> = _adiado.asStateFlow()

    /**
     * Holds until voltouParaFrente reports a return from background.
     */
    fun adiar() {
        _adiado.value = true
    }

    /**
     * O app voltou para a frente. A [primeira] vez é a entrada, não um retorno: devolve false.
     * Num retorno, desfaz o adiamento e devolve true.
     */
    fun voltouParaFrente(primeira: Boolean): Boolean {
        // The first foregrounding after launch keeps the postponement.
        if (primeira) return false
        _adiado.value = false
        return true
    }
}
