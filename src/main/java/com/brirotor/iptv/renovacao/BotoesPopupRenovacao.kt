/*
 * Chooses the renewal popup's button row from whether a renew callback exists. PopupRenovacao
 * remembers one instance per pair of callbacks and invokes it inside its FlowRow.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.EstiloCel

@OptIn(ExperimentalLayoutApi::class)
internal class BotoesPopupRenovacao(
  private val aoRenovar: (() -> Unit)?,
  private val aoFechar: () -> Unit,
) : @Composable (FlowRowScope) -> Unit {

  @Composable
  override fun invoke(scope: FlowRowScope) {
    // When renewal is offered, both buttons show. Otherwise a single close button remains,
    // so the popup always has a way out.
    if (aoRenovar != null) {
      // The default style marks renewing as the main action; closing uses the secondary style in
      // both branches.
      BotaoCelAviso("Renovar agora", aoClicar = aoRenovar)
      BotaoCelAviso("Mais tarde", aoClicar = aoFechar, estilo = EstiloCel.SECUNDARIO)
    } else {
      // sem opção de renovar, só resta fechar o aviso
      BotaoCelAviso("Entendi", aoClicar = aoFechar, estilo = EstiloCel.SECUNDARIO)
    }
  }
}
