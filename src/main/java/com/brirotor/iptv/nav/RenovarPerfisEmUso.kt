/*
 * Keeps the in-use profile map current. Each pass fetches the presence list, filters it through
 * RegraPresenca.emUso and writes the result into the shared state, once at the start and every 15
 * seconds after.
 */
package com.brirotor.iptv.nav

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brirotor.iptv.dados.RegraPresenca
import com.brirotor.iptv.dados.TipoAparelho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Conduz a renovação periódica da lista de perfis em uso.
 */
internal class RenovarPerfisEmUso(
    private val ctx: Context,
    private val lista: MutableState<Map<String, TipoAparelho>>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Executa o laço de renovação a cada 15s.
     *
     * Este método nunca retorna (loop infinito). Chame-o em uma
     * coroutine que deve terminar com a composição/ciclo de vida.
     *
     * @see Presenca.lista
     * @see RegraPresenca.emUso
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Each pass replaces the whole map, so a profile that disappears from the result also
        // drops out of the displayed list.
        while (true) {
            // Fetched anew on every pass; nothing from earlier passes is reused.
            val k = Presenca.lista(ctx)
            // Writing this state recomposes PerfisComPresenca with new badges.
            lista.value = RegraPresenca.emUso(k, 0L)
            // The wait comes after the first fetch, so the list is filled immediately when the
            // loop starts; cancellation is only seen during this delay or the calls above.
            delay(15_000)
        }
    }
}
