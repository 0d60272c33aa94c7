/*
 * Scrolls a ScrollState to bring the series strip into view. The target offset comes from
 * Inicio.rolagemNovos, fed with three measured int states, and is applied through rolarSemDisputa.
 * The class is itself a suspend function of a CoroutineScope, so callers can run it like a lambda.
 */
package com.brirotor.iptv.telas

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import com.brirotor.iptv.telas.comum.Inicio
import com.brirotor.iptv.telas.pecas.rolarSemDisputa
import kotlinx.coroutines.CoroutineScope

internal class RolarAteFaixaSeries(
    private val rolagem: ScrollState,
    private val topoSeries: MutableIntState,
    private val alturaSeries: MutableIntState,
    private val alturaArea: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The three int states are read only when this runs, so the scroll uses the latest measured
     * top and heights rather than the values held when the object was built.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A faixa de séries usa o mesmo cálculo de rolagem da faixa de novos.
        rolarSemDisputa(
            rolagem,
            Inicio.rolagemNovos(
                topoSeries.intValue,
                alturaSeries.intValue,
                alturaArea.intValue,
            ),
        )
    }
}
