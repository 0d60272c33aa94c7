/*
 * Summarises a VOD list at one instant into a ResumoVod: the new-title badge, per-category counts,
 * the list itself and the instant in whole hours. Example: agoraSeg 7200 gives 2, and 7199 gives
 * 1, since integer division truncates.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.CategoriasVod
import com.brirotor.iptv.telas.comum.NovosVod
import kotlinx.coroutines.CoroutineScope

internal class MontarResumoVod(
    private val lista: List<Item>,
    private val agoraSeg: Long,
) : suspend (CoroutineScope) -> CatalogoVod.ResumoVod {
    /**
     * The badge and the category counts both come from the same list and instant, so they stay
     * consistent with each other.
     */
    override suspend operator fun invoke(scope: CoroutineScope): CatalogoVod.ResumoVod = CatalogoVod.ResumoVod(
        NovosVod.selo(lista, agoraSeg),
        CategoriasVod.contar(lista),
        lista,
        agoraSeg / 3600,
    )
}
