package com.brirotor.iptv.dados

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brirotor.iptv.Episode
import com.brirotor.iptv.conta.EspacoPerfil
import com.brirotor.iptv.telas.comum.ChaveVisto

/**
 * O conjunto de vistos do perfil ativo (chaves de [ChaveVisto]: `SERIES:{ep}`, `MOVIE:{id}`),
 * gravado por perfil, uma chave por linha; o sync o preenche ([LojasDoAparelho]).
 */
object VistosVod {
    internal const val PREFS = "conecta_play"
    internal const val CHAVE = "vistos"

    /**
     * Compose state, so screens reading it recompose when the profile changes.
     */
    var chaves: Set<String> by mutableStateOf(emptySet())
        private set

    /** Passa a ler os vistos do perfil. */
    fun usarPerfil(ctx: Context, perfilId: String) {
        val texto = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EspacoPerfil.chave(CHAVE, perfilId), null)
        // One key per line, with blank lines dropped. A missing value gives the empty set.
        chaves = texto.orEmpty().lines().filter { it.isNotBlank() }.toSet()
    }

    fun vistoEp(ep: Episode): Boolean = ChaveVisto.deEpisodio(ep) in chaves
}
