package com.brirotor.iptv.telas.aovivo

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.IndiceAoVivo

import kotlinx.coroutines.CoroutineScope

/** Consulta o índice com o termo digitado, respeitando o filtro adulto. */
internal class BuscarCanais(
    private val ind: IndiceAoVivo,
    private val termo: String,
    private val semAdulto: Boolean,
) : suspend (CoroutineScope) -> List<Item> {
    /**
     * The scope argument is unused. The term and the adult flag are fixed when the instance is
     * built, so a new term needs a new instance.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Item> =
        ind.buscar(termo, semAdulto)
}
