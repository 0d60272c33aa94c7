package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.IndiceAoVivo
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/** Monta o índice da grade ao vivo a partir da lista base, marcando se ela é parcial. */
internal class MontarIndiceAoVivo(private val base: AtomicReference<List<Item>?>, private val catalogo: CatalogoAoVivoCom, private val parcial: Boolean) : suspend (CoroutineScope) -> IndiceAoVivo {
    /**
     * The base reference must already hold a list when this runs, or the non-null assertion
     * throws; the list read at that moment is what gets indexed.
     */
    override suspend fun invoke(scope: CoroutineScope): IndiceAoVivo = IndiceAoVivo(base.get()!!, catalogo.ehAdulto, parcial)
}
