package com.brirotor.iptv.telas.aovivo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.brirotor.iptv.conta.Conta

/**
 * Mantém a base + ZAPPING + busca. Uma instância por
 * (conta, perfil, categoria pedida) — trocar qualquer uma delas recria o estado.
 */
@Suppress("LongParameterList")
@Composable
internal fun rememberEstadoCanais(
    conta: Conta,
    perfilId: String,
    catPedida: String?,
    tv: Boolean,
): EstadoCanais {
    // The state outlives recompositions, so it is given the application context rather than this
    // screen's context.
    val contexto = LocalContext.current
    // `catPedida` entra na identidade: outra categoria pedida recria o estado.
    val e = remember(conta, perfilId, catPedida) { EstadoCanais(contexto.applicationContext, conta, perfilId, catPedida, tv) }
    // Changing tentativa cancels the running load and starts carregarBase again. A recreated state
    // also loads again.
    LaunchedEffect(e, e.tentativa) { e.carregarBase() }
    // Recarrega a categoria quando a seleção muda ou há nova tentativa.
    LaunchedEffect(e, e.catSel, e.tentativa) { e.carregarCategoria() }
    // Refaz a busca quando mudam o termo, o índice ou o bloqueio adulto.
    LaunchedEffect(e, e.busca, e.indice, e.bloqueado) { e.buscar() }
    // The tv flag is not a remember key, so changing it alone keeps the old state.
    return e
}
