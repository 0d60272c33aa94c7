/*
 * Runs a suspending action that returns an error message or null, and keeps a busy flag and an
 * error state that the dialog reads.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class UsarListaSalva(
    private val usar: suspend () -> String?,
    private val fechar: () -> Unit,
    private val conferindo: MutableState<Boolean>,
    private val erro: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Flag is set before the call and cleared after, so the busy state covers the whole wait; a
     * non-null result keeps the dialog open showing that error.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        conferindo.value = true
        erro.value = usar()
        conferindo.value = false
        // erro is replaced on every run, so an earlier message never stays after a success. The
        // dialog closes only when usar returned null.
        if (erro.value == null) {
            fechar()
        }
    }
}
