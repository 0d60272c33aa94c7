package com.brirotor.iptv.telas.vencimento

import androidx.compose.ui.graphics.Color

object CorVencimento {
  // papel de parede desta tela
  val VeuTv = Color(0x73020A14L)
  /**
   * The three veils share one RGB and differ only in alpha, 0x73 on TV, 0x80 on phone and 0xB3
   * lying down, so only the opacity changes per layout.
   */
  val VeuCel = Color(0x80020A14L)
  val VeuDeitado = Color(0xB3020A14L)
  val Vermelho = Color(0xFFFF8A8FL)

  // o "Pago ✓"
  val Verde = Color(0xFF4ADE80L)
  val VerdeFundo = Color(0x2922C55EL)

  // fundos de botão e caixa
  val BotaoTv = Color(0x1AF1F6FFL)
  val CaixaTv = Color(0xB306223FL)
  val CartaoCel = Color(0x0FF1F6FFL)
  val BordaCel = Color(0x2EAFC6E6L)
  val BordaCartao = Color(0x38AFC6E6L)

  /**
   * The name's number is the alpha as a share of 255: 0xB3 is about 70% and 0x73 about 45% of the
   * same text colour.
   */
  val Texto70 = Color(0xB3F1F6FFL)
  val Texto45 = Color(0x73F1F6FFL)
  val TintaCiano = Color(0xFF052038L)
  val Ambar = Color(0xFFF5B53DL)
  val AmbarSelo = Color(0x24F5B53DL)
  val AmbarBorda = Color(0x66F5B53DL)
  val VerdeSeloBorda = Color(0x594ADE80L)
  val CianoSelo = Color(0x2436C6F4L)
  val CianoSeloBorda = Color(0x5936C6F4L)
  val AnelQr = Color(0x3836C6F4L)
  val Copiado = Color(0xFF22C55EL)
  val CopiadoTexto = Color(0xFF052E16L)

  val CartaoEscolhido = Color(0xFF103E7EL)
}
