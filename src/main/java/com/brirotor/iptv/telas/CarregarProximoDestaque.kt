/*
 * Suspend block that runs one CatalogoDestaque.carregar call for proximo with the profile xtream;
 * any value that carregar returns is dropped here.
 */
package com.brirotor.iptv.telas

import com.brirotor.iptv.Item
import com.brirotor.iptv.Profile
import com.brirotor.iptv.dados.CatalogoDestaque
import kotlinx.coroutines.CoroutineScope

internal class CarregarProximoDestaque(
    private val xtream: Profile,
    private val proximo: Item,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Loads the highlight for proximo with the given profile; the scope argument is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        CatalogoDestaque.carregar(xtream, proximo)
    }
}
