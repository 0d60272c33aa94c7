/*
 * Lists the phone's bottom-bar tabs in declaration order, so entries and ordinal follow that
 * order. Each constant ties together one Tela destination, one icon and one string resource.
 */
package com.brirotor.iptv.nav

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector
import com.brirotor.iptv.R

/** As abas da barra de baixo do celular: o destino, o ícone e o rótulo de cada uma. */
enum class AbaCel(val destino: Tela, val icone: ImageVector, @StringRes val rotulo: Int) {
    INICIO(Tela.Inicio, Icons.Filled.Home, R.string.abas_inicio),
    /**
     * The Tela.AoVivo(), Filmes() and Series() objects are created once, when the enum is
     * initialized, so each tab always carries the same no-argument instance.
     */
    AO_VIVO(Tela.AoVivo(), Icons.Filled.LiveTv, R.string.abas_ao_vivo),
    FILMES(Tela.Filmes(), Icons.Filled.Movie, R.string.abas_filmes),
    SERIES(Tela.Series(), Icons.Filled.VideoLibrary, R.string.abas_series),
    AJUSTES(Tela.Config, Icons.Filled.Settings, R.string.abas_ajustes),
}
