/*
 * Suspend block, used as a LaunchedEffect body, that sends focus through focar to the info box of
 * the no-connection screen, so that box is where focus starts.
 */
package com.brirotor.iptv.telas

import androidx.compose.ui.focus.FocusRequester
import com.brirotor.iptv.telas.ajustes.focar
import kotlinx.coroutines.CoroutineScope

/** Leva o foco ao bloco de informacao da tela sem conexao. */
internal class FocarInfoSemConexao(
    private val focoInfo: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Focus goes to the info block once each time this body runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        focoInfo.focar()
    }
}
