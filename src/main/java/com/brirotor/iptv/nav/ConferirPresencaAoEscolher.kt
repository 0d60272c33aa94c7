/*
 * Runs once per profile pick and turns a bounded presence claim into either navigation or the
 * in-use dialog. The claim's Result, or an empty success on timeout, goes through
 * RegraPresenca.aoEscolher; Entrar marks the profile and calls entrar, while Perguntar updates the
 * busy map in lista and stores the dialog pair in estado. The block only clears escolhendo and
 * never sets it.
 */
package com.brirotor.iptv.nav

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.dados.AoEscolher
import com.brirotor.iptv.dados.RegraPresenca
import com.brirotor.iptv.dados.TipoAparelho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Conduz a pergunta antes de entrar no perfil:
 * tenta marcar presença; conforme a regra navega direto ou
 * abre o diálogo de perfil em uso.
 */
internal class ConferirPresencaAoEscolher(
    private val p: PerfilLocal,
    private val entrar: (PerfilLocal) -> Unit,
    private val estado: EstadoPresenca,
    private val ctx: Context,
    private val lista: MutableState<Map<String, TipoAparelho>>,
    private val escolhendo: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // At 3000 ms the claim is cancelled and null comes back instead of an exception, so a
            // timeout takes the normal decision path.
            val resultado = withTimeoutOrNull(3000) {
                Presenca.entrar(ctx, p.id)
            }
            // Sem resposta dentro do prazo conta como sucesso vazio.
            when (val d = RegraPresenca.aoEscolher(resultado ?: Result.success(null))) {
                AoEscolher.Entrar -> {
                    // The entry is marked before entrar runs, so by the time navigation starts the
                    // mark is already in place.
                    Presenca.marcarEntrada(p.id)
                    entrar(p)
                }
                is AoEscolher.Perguntar -> {
                    // The profile is added to the list right away with the reported type, without
                    // waiting for the next periodic refresh.
                    lista.value = lista.value + (p.id to d.tipo)
                    estado.dialogo = p to d.tipo
                }
            }
        } finally {
            // This runs on every exit, including a timeout, an exception or a cancellation, so the
            // choosing flag is never left stuck.
            escolhendo.value = false
        }
    }
}
