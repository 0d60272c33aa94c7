package com.brirotor.iptv.nav

import android.content.Intent
import com.brirotor.iptv.canal.TelasDoCanal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Pedido de abrir uma tela do canal, vindo de uma intent. É consumido uma vez.
 */
object PedidoDeAbertura {
    /** Extra da intent com a chave da tela a abrir. */
    const val EXTRA = "ekko_abrir"

    /**
     * Holds at most one pending key; a newer valid request overwrites an unconsumed older one.
     */
    private val _pedido = MutableStateFlow<String?>(null)
    val pedido: StateFlow<String?> = _pedido.asStateFlow()

    /**
     * Lê o pedido da intent e o remove dela, para não ser lido de novo.
     */
    fun de(intent: Intent?) {
        val chave = intent?.getStringExtra(EXTRA) ?: return
        // Removing the extra stops a recreated activity from reading the same intent and opening
        // the screen twice.
        intent.removeExtra(EXTRA)
        receber(chave, TelasDoCanal::existe)
    }

    /**
     * Só guarda o pedido se a tela existir.
     */
    internal fun receber(
        chave: String,
        existe: (String) -> Boolean,
    ) {
        // Unknown keys are dropped and leave any earlier pending request untouched.
        if (existe(chave)) {
            _pedido.value = chave
        }
    }

    /**
     * Read then clear happen as two separate steps, not atomically; concurrent callers could both
     * get the same key.
     */
    fun consumir(): String? {
        val chave = _pedido.value
        _pedido.value = null
        return chave
    }

}
