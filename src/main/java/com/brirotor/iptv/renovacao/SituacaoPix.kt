package com.brirotor.iptv.renovacao

/**
 * A situação de um Pix de renovação.
 */
enum class SituacaoPix {
  PENDENTE,
  PAGO,
  /**
   * Payment seen but renewal not applied, kept apart from PAGO.
   */
  PAGO_SEM_RENOVAR,
  EXPIRADO,
  SUBSTITUIDO,
  ESTORNADO,

  // Situação que não foi possível identificar.
  DESCONHECIDA,
}
