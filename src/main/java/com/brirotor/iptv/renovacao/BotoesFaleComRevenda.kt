/*
 * Draws the phone layout's contact buttons for the reseller screen: a WhatsApp link, a phone call
 * and an optional retry, with the first two opened through the abrir callback. TelaFaleComRevenda
 * builds it and calls it at once inside its column.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.runtime.Composable
import com.brirotor.iptv.telas.vencimento.BotaoCelAviso
import com.brirotor.iptv.telas.vencimento.EstiloCel

internal class BotoesFaleComRevenda(
  private val linkWhats: String?,
  private val abrir: (String) -> Unit,
  private val ligar: String?,
  private val deitado: Boolean,
  private val contato: ContatoRevenda,
  private val aoTentarDeNovo: (() -> Unit)?,
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    // Each button appears only when its target exists. If all three are null, nothing is drawn.
    if (linkWhats != null) {
      // The link is captured already non-null, so the click handler passes it to abrir without
      // another check.
      BotaoCelAviso(
        "Falar no WhatsApp",
        aoClicar = { abrir(linkWhats) },
        estilo = EstiloCel.WHATSAPP,
      )
    }
    if (ligar != null) {
      // In landscape the label is shortened to "Ligar", dropping the formatted number to save
      // width.
      BotaoCelAviso(
        texto = if (deitado) "Ligar" else "Ligar para ${contato.telefoneBonito}",
        aoClicar = { abrir(ligar) },
        estilo = EstiloCel.PEQUENO,
      )
    }
    if (aoTentarDeNovo != null) {
      BotaoCelAviso("↻ Tentar de novo", aoClicar = aoTentarDeNovo, estilo = EstiloCel.PEQUENO)
    }
  }
}
