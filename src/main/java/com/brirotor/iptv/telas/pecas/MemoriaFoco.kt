package com.brirotor.iptv.telas.pecas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Memória de foco por tela. Guarda a última chave focada e devolve o foco a ela
 * antes de cair no `padrao`.
 */
class MemoriaFoco {
    var ultima: String? = null

    /**
     * Compose state, so screens observing it recompose while devolverCom holds a key here.
     */
    var alvo by mutableStateOf<String?>(null)
        private set

    val requester = FocusRequester()

    /** Devolve o foco: tenta o último real; se falhar, cai no padrão. */
    suspend fun devolver(padrao: FocusRequester?) {
        devolverCom(padrao) { it.pedirFoco() }
    }

    /**
     * Enquanto [pedir] tenta focar o [requester], expõe em [alvo] a última chave lembrada, para a
     * tela saber qual item deve receber o foco. Se não houver chave lembrada ou o pedido falhar,
     * pede o foco ao [padrao].
     */
    internal suspend fun devolverCom(padrao: FocusRequester?, pedir: suspend (FocusRequester) -> Boolean) {
        val lembrada = ultima
        if (lembrada != null) {
            alvo = lembrada
            // The finally clears alvo even when pedir throws or the coroutine is cancelled, so the
            // screen never keeps a stale target.
            val ok = try { pedir(requester) } finally { alvo = null }
            if (ok) return
        }
        // Reached with no remembered key or a failed request; a null padrao leaves focus where it
        // is.
        padrao?.run { pedir(this) }
    }
}
