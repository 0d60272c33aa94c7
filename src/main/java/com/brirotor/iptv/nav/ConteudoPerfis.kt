/*
 * Builds the profile list screen and its callbacks from shared state, then passes them with the
 * current list and the active profile id to TelaPerfis. The caller supplies the pick action and
 * the in-use map on each call. The new, edit and back actions only write to rota and erroPerfil.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.telas.TelaPerfis

/**
 * Composable body for the profiles screen, reading navigation and error state from the shared
 * MutableState holders it was built with.
 */
internal class ConteudoPerfis(
    private val perfis: Perfis,
    private val familia: Familia,
    private val listaPerfis: MutableState<List<PerfilLocal>>,
    private val perfisDoInicio: MutableState<Boolean>,
    private val rota: MutableState<Rota>,
    private val erroPerfil: MutableState<String?>
) : @Composable (Map<String, String>, (PerfilLocal) -> Unit) -> Unit {
    @Composable
    override fun invoke(
        emUso: Map<String, String>,
        escolher: (PerfilLocal) -> Unit
    ) {
        val list = listaPerfis.value
        // The back action exists only when profiles were opened at startup; otherwise null is
        // passed, so the screen gets no way back.
        val function: (() -> Unit)? = if (perfisDoInicio.value) {
            // remember without keys keeps one lambda across recompositions, and that is enough
            // because it captures only the holders fixed in this object, never a value read at
            // composition time.
            remember {
                {
                    // Clears the startup flag before routing to Inicio, so a later visit to
                    // profiles gets no back action.
                    perfisDoInicio.value = false
                    rota.value = Rota.Inicio
                }
            }
        } else {
            null
        }
        // Read from perfis on every recomposition rather than from a MutableState, and null when
        // perfis reports no active profile.
        val perfilAtivoId = perfis.ativo()?.id
        val onNovoPerfil: () -> Unit = remember {
            {
                // Both actions clear any stale profile error before opening a form, so the form
                // never shows an earlier failure.
                erroPerfil.value = null
                // Rota.Perfis is passed as the destination to return to after creating the
                // profile.
                rota.value = Rota.NovoPerfil(Rota.Perfis)
            }
        }
        val onEditarPerfil: (PerfilLocal) -> Unit = remember {
            { it: PerfilLocal ->
                erroPerfil.value = null
                // Only the profile id goes into the route, not the PerfilLocal object itself.
                rota.value = Rota.EditarPerfil(it.id)
            }
        }
        // The list comes from listaPerfis, so replacing that holder's value is what refreshes the
        // screen.
        TelaPerfis(familia, list, escolher, onNovoPerfil, onEditarPerfil, function, perfilAtivoId, emUso)
    }
}
