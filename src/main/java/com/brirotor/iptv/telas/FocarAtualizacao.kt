/*
 * Suspend block that moves focus through focar to whichever control holds the given requester. It
 * is shaped so it can be passed directly as a LaunchedEffect block.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.focus.FocusRequester
import com.brirotor.iptv.telas.ajustes.focar
import kotlinx.coroutines.CoroutineScope

/** Leva o foco ao conteudo da atualizacao. */
internal class FocarAtualizacao(
    private val foco: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Focus is requested once each time this body runs, not kept in
     * sync afterwards.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        foco.focar()
    }
}
