/*
 * Renders the root start destination by forwarding the family, the xtream Profile, the local
 * profile and the navigation, back and profile-switch callbacks to TelaInicio.
 */
package com.brirotor.iptv.nav

import androidx.compose.runtime.Composable

import com.brirotor.iptv.Profile
import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.telas.TelaInicio

/** Destino raiz: tela inicial do perfil. */
internal class DestinoInicio(
    private val familia: Familia,
    private val xtream: Profile,
    private val perfil: PerfilLocal,
    private val ir: (Tela) -> Unit,
    private val voltar: () -> Unit,
    private val aoTrocarPerfil: () -> Unit,
) : @Composable () -> Unit {
    /**
     * Takes no arguments and passes every captured value straight through, so the root destination
     * redraws only from what was captured at construction.
     */
    @Composable
    override fun invoke() {
        // TelaInicio receives ir itself, unwrapped, so navigation from the start screen reaches
        // the same callback that the detail destinations wrap in remember.
        TelaInicio(
            familia = familia,
            xtream = xtream,
            perfil = perfil,
            ir = ir,
            voltar = voltar,
            aoTrocarPerfil = aoTrocarPerfil
        )
    }
}
