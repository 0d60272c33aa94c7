/*
 * Wraps VerificaLista.conferir as a plain function value, so it can go wherever a no-argument
 * callback is expected.
 */
package com.brirotor.iptv.renovacao

import com.brirotor.iptv.telas.vencimento.VerificaLista

internal class ConferirListaVencida(private val v: VerificaLista) : () -> Unit {
  /**
   * Runs the list check every time this callback fires.
   */
  override fun invoke() = v.conferir()
}
