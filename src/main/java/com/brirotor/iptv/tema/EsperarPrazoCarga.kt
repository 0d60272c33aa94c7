/*
 * Applies a timeout step to the logo loading state. After prazoMs it maps the current SituacaoLogo
 * through aposPrazo, stores a changed result in the shared AtomicReference, and reports it through
 * aoMudar.
 */
package com.brirotor.iptv.tema

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicReference

/** Espera o prazo da carga e, se a situação da logo avançar, guarda a nova e avisa a mudança. */
internal class EsperarPrazoCarga<T>(
    private val prazoMs: Long,
    private val atual: AtomicReference<SituacaoLogo?>,
    private val aoMudar: (SituacaoLogo, T?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(escopo: CoroutineScope) {
        // delay can be cancelled, so cancelling during the wait skips the check and leaves atual
        // untouched.
        delay(prazoMs)
        // Assumes a situation was set before the wait; a null here throws. Identity comparison
        // means only a new object counts as a change.
        val nova = aposPrazo(atual.get()!!)
        if (nova !== atual.get()) {
            atual.set(nova)
            // No bitmap accompanies a change caused by timeout, hence null.
            aoMudar(nova, null)
        }
    }
}
