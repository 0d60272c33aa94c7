/*
 * The movie screen hands all its work to GradeCatalogo with Kind.MOVIE, passing along its open,
 * search, back and password callbacks.
 */
package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.vod.GradeCatalogo

// ============================================================================
// Tela de Filmes: a grade de catálogo para Kind.MOVIE.
// ============================================================================

@Composable
fun TelaFilmes(
  familia: Familia,
  xtream: Profile,
  catId: String?,
  aoAbrir: (Item) -> Unit,
  aoBuscar: () -> Unit,
  voltar: () -> Unit,
  abas: @Composable (Modifier) -> Unit = {},
  aoPedirSenha: () -> Unit,
) {
  // The arguments are positional, so their order must match GradeCatalogo's parameters. By
  // default, abas is an empty composable.
  GradeCatalogo(familia, xtream, Kind.MOVIE, catId, aoAbrir, aoBuscar, voltar, abas, aoPedirSenha)
}
