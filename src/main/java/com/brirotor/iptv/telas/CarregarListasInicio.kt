/*
 * Starts loading the home screen's three lists for one profile: streaming cards, new movies and
 * new series. Each goes into its own state, so the screen can show each list as soon as it
 * arrives. The loads run as children of the scope passed in, so they end when that scope is
 * cancelled.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.MutableState
import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.dados.CatalogoInicio
import com.brirotor.iptv.telas.comum.CartaoStreaming
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CarregarListasInicio(
    private val cartoes: MutableState<List<CartaoStreaming>?>,
    private val xtream: Profile,
    private val novos: MutableState<List<Item>?>,
    private val series: MutableState<List<Item>?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each list loads in its own child coroutine, so one slow or failing load does not block the
     * others from filling in.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Só carrega o que ainda não foi carregado, cada lista em paralelo.
        if (cartoes.value == null) scope.launch { cartoes.value = CatalogoInicio.cartoes(xtream) }
        // A null value means not yet loaded; an empty list counts as loaded and is not fetched
        // again.
        if (novos.value == null) scope.launch { novos.value = CatalogoInicio.novosFilmes(xtream) }
        // invoke returns right after these launches; the states are filled later, from the child
        // coroutines.
        if (series.value == null) scope.launch { series.value = CatalogoInicio.novasSeries(xtream) }
    }
}
