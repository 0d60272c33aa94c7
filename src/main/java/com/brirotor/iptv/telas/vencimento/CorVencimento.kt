/*
 * Central palette for the expiry screens. Every color is a shared Compose Color built from a
 * 0xAARRGGBB Long, and IconeDoAviso reuses vermelho, verde and verdeFundo.
 */
package com.brirotor.iptv.telas.vencimento

import androidx.compose.ui.graphics.Color

object CorVencimento {
  // papel de parede desta tela
  val veuTv = Color(0x73020A14L)
  val veuCel = Color(0x80020A14L)
  val veuDeitado = Color(0xB3020A14L)
  val vermelho = Color(0xFFFF8A8FL)

  // o "Pago ✓"
  val verde = Color(0xFF4ADE80L)
  val verdeFundo = Color(0x2922C55EL)

  // fundos de botão e caixa
  val botaoTv = Color(0x1AF1F6FFL)
  val caixaTv = Color(0xB306223FL)
  val cartaoCel = Color(0x0FF1F6FFL)
  val bordaCel = Color(0x2EAFC6E6L)
  val bordaCartao = Color(0x38AFC6E6L)

  val texto70 = Color(0xB3F1F6FFL)
  val texto45 = Color(0x73F1F6FFL)
  val tintaCiano = Color(0xFF052038L)
  val ambar = Color(0xFFF5B53DL)
  val ambarSelo = Color(0x24F5B53DL)
  val ambarBorda = Color(0x66F5B53DL)
  val verdeSeloBorda = Color(0x594ADE80L)
  val cianoSelo = Color(0x2436C6F4L)
  val cianoSeloBorda = Color(0x5936C6F4L)
  val anelQr = Color(0x3836C6F4L)
  val copiado = Color(0xFF22C55EL)
  val copiadoTexto = Color(0xFF052E16L)

  val cartaoEscolhido = Color(0xFF103E7EL)
}
