package com.brirotor.iptv.renovacao

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.EstiloCel

internal class TelasAvisoRenovacaoPopupRenovacaoClosure3x1x1x1(
  private val aoRenovar: (() -> Unit)?,
  private val aoFechar: () -> Unit,
) : @Composable (FlowRowScope) -> Unit {

  @Composable
  override fun invoke(scope: FlowRowScope) {
    // When renewal is offered, both buttons take focus. Otherwise a single close button remains,
    // so the popup always has a way out.
    if (aoRenovar != null) {
      BotaoCelAviso("Renovar agora", onClick = aoRenovar, comFoco = true)
      BotaoCelAviso("Mais tarde", onClick = aoFechar, estilo = EstiloCel.SECUNDARIO, comFoco = true)
    } else {
      // sem opção de renovar, só resta fechar o aviso
      BotaoCelAviso("Entendi", onClick = aoFechar, estilo = EstiloCel.SECUNDARIO, comFoco = true)
    }
  }
}
