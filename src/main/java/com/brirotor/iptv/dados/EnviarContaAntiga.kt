/*
 * The steps run strictly in order inside one timed block: profile notes, then item notes for each
 * live profile, then one send. The send gets a new empty LinkedHashMap and the synchronizer's own
 * geracao, so it shares no merge map with other rounds; past the cut-off the remaining steps never
 * run.
 */
package com.brirotor.iptv.dados

import kotlinx.coroutines.withTimeoutOrNull

/** Ao entrar em outra conta: marca os perfis e os itens dos perfis não apagados
 *  e envia o que a conta antiga tinha, com prazo de 3 s. */
internal class EnviarContaAntiga(
    private val sincronizador: Sincronizador,
    private val decisao: Decisao,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // After 3000 ms the block is cancelled and the call returns normally, so a slow upload
        // cannot stall the switch.
        withTimeoutOrNull(3000L) {
            with(sincronizador) {
                notarPerfis()
                for (perfil in diario.perfis().filter { !it.apagado })
                    notarItens(perfil.id)
                // Requires decisao to be Decisao.Troca; any other kind throws ClassCastException.
                enviar((decisao as Decisao.Troca).antiga, LinkedHashMap(), geracao)
            }
        }
    }
}
