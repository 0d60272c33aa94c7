package com.brirotor.iptv.renovacao

import com.brirotor.iptv.telas.vencimento.VerificaLista

internal class TelasAvisoRenovacaoTelaVencidaRenovarClosure1x1x2x1x1(private val v: VerificaLista) : () -> Unit {
  /**
   * Runs the list check every time this callback fires.
   */
  override fun invoke() = v.conferir()
}
