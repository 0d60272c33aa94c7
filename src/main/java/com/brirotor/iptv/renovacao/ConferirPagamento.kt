/*
 * Runs one payment check for PaginaDoLink in a coroutine and reports only through the four state
 * holders that screen reads. It raises the busy flag, reads the account through ContaXtream and
 * compares it with the earlier reading via Renovou. It then either sets the new expiry in pronto
 * or leaves a wait message in recado.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.runtime.MutableState
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.dados.InfoConta
import kotlinx.coroutines.CoroutineScope

/**
 * Confere na API se o pagamento já renovou a conta e atualiza os estados da tela.
 */
internal class ConferirPagamento(
  private val conta: Conta,
  private val verificando: MutableState<Boolean>,
  private val recado: MutableState<String?>,
  private val antes: MutableState<InfoConta?>,
  private val pronto: MutableState<Long?>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The flag and the old message are reset before the network call, so an earlier message never
    // shows during the check.
    verificando.value = true
    recado.value = null
    // The call suspends here while the account is read, with verificando already true.
    val lida = ContaXtream.verificar(conta)
    // The new validity is computed against the old baseline before any baseline is stored below.
    val r = Renovou.novaValidade(antes.value, lida)
    if (antes.value == null) {
      // sem referência anterior: guarda esta leitura como linha-base
      antes.value = Renovou.linhaDeBase(null, lida)
    }
    // A non-null result means renewal was detected; otherwise the user is told to wait and try
    // again.
    if (r != null) {
      // A non-null pronto makes PaginaDoLink switch to its renewed view.
      pronto.value = r
    } else {
      recado.value = "Ainda não consta o pagamento. Se você já pagou, espere uns minutos e aperte de novo."
    }
    // Cleared last, so the button label returns to the idle text and a new check can start only
    // after the results are in.
    verificando.value = false
  }
}
