package com.brirotor.iptv.telas

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.vod.GradeCatalogo

/**
 * A tela Séries reaproveita a grade do catálogo VOD: só passa o tipo
 * (Kind.SERIES) e reutiliza GradeCatalogo inteiro, sem duplicar código.
 */
@Composable
fun TelaSeries(
    familia: Familia,
    xtream: Profile,
    catId: String?,
    aoAbrir: (Item) -> Unit,
    aoBuscar: () -> Unit,
    voltar: () -> Unit,
    abas: @Composable (Modifier) -> Unit = {},
    aoPedirSenha: () -> Unit
) {
    // Every argument passes through unchanged; only kind is fixed to Kind.SERIES, so any change in
    // GradeCatalogo also changes this screen. When the caller omits abas, the default empty lambda
    // draws no tabs.
    GradeCatalogo(
        familia = familia,
        xtream = xtream,
        kind = Kind.SERIES,
        catId = catId,
        aoAbrir = aoAbrir,
        aoBuscar = aoBuscar,
        voltar = voltar,
        abas = abas,
        aoPedirSenha = aoPedirSenha
    )
}
