/*
 * Runs one synchronization round for one account: local notes first, then an optional send, a full
 * pull and a second send, all through one Sincronizador. Every step gets the same juntados map and
 * generation g, so any entry one step adds to the map is seen by the later steps.
 */
package com.brirotor.iptv.dados

import java.util.LinkedHashMap

/** Uma rodada: manda o que havia antes, puxa tudo e, se ainda estiver
 *  disponível, manda de novo. */
internal class RodadaSincronizacao(
    private val sincronizador: Sincronizador,
    private val perfilNaTela: String?,
    private val conta: ContaSync,
    private val juntados: MutableMap<String, String>,
    private val g: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        with(sincronizador) {
            notarPerfis()
            // Items are noted only for the profile on screen, if there is one.
            perfilNaTela?.let { notarItens(it) }
            // Whatever the earlier journal held is sent before pulling; the second send runs only
            // while disponivel is still true.
            if (diario.anterior != null) enviar(conta, juntados, g)
            puxarTudo(conta, juntados, g)
            if (disponivel) enviar(conta, juntados, g)
        }
    }
}
