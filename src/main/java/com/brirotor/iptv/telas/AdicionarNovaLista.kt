/*
 * Runs one add-list attempt in a coroutine: it raises ocupado, calls adicionar with pv, u and s,
 * stores the returned message in erro, and closes the form through adicionando on success.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AdicionarNovaLista(
    private val adicionar: suspend (String, String, String) -> String?,
    private val pv: String,
    private val u: String,
    private val s: String,
    private val ocupado: MutableState<Boolean>,
    private val erro: MutableState<String?>,
    private val adicionando: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Adding form closes only when adicionar returns null; any returned message stays in erro and
     * the form remains open for another try.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ocupado.value = true
        // Each attempt overwrites erro, so a successful one also clears an earlier message.
        erro.value = adicionar(pv, u, s)
        ocupado.value = false
        if (erro.value == null) {
            adicionando.value = false
        }
    }
}
