/*
 * Lays out the two actions of the expired-list screen inside a FlowRow. The first re-runs
 * VerificaLista.conferir and the second hands control back through aoTrocarDeLista.
 * TelaVencidaRenovar supplies the label, which switches to a busy text while checking.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.EstiloCel
import com.brirotor.iptv.telas.vencimento.VerificaLista

@OptIn(ExperimentalLayoutApi::class)
internal class BotoesListaVencida(
  private val jaRenovei: String,
  private val v: VerificaLista,
  private val aoTrocarDeLista: () -> Unit,
) : @Composable (FlowRowScope) -> Unit {

  @Composable
  override fun invoke(scope: FlowRowScope) {
    // The label comes from the caller. Both buttons use the small style and neither requests
    // focus, unlike the popup buttons.
    BotaoCelAviso(jaRenovei, aoClicar = v::conferir, estilo = EstiloCel.PEQUENO)
    BotaoCelAviso("Trocar de lista", aoClicar = aoTrocarDeLista, estilo = EstiloCel.PEQUENO)
  }
}
