package com.brirotor.iptv.telas.vencimento

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brirotor.iptv.dados.EstadoConta

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confere de novo a conta e mostra o recado conforme o resultado. */
class VerificaLista(
  private val escopo: CoroutineScope,
  private val verificar: suspend () -> EstadoConta,
  private val aoRenovada: () -> Unit,
  private val aindaVencida: String,
  private val semConexao: String,
  private val recusada: String,
) {
  var verificando by mutableStateOf(false)
    private set
  var recado: String? by mutableStateOf(null)
    private set

  /**
   * The check for verificando runs before launch, but the flag is only set inside the coroutine,
   * so two quick calls can both pass before it flips.
   */
  fun conferir() {
    if (verificando) return    // ignora toques enquanto já está conferindo
    escopo.launch {
      verificando = true
      // Clearing the message first keeps an old message from showing while the new check runs.
      recado = null
      when (verificar()) {
        is EstadoConta.Ok -> aoRenovada()
        is EstadoConta.Vencida -> recado = aindaVencida
        EstadoConta.SemConexao -> recado = semConexao
        EstadoConta.Recusada -> recado = recusada
      }
      // If verificar() throws, this line is skipped and verificando stays true, so every later
      // call to conferir() returns early.
      verificando = false
    }
  }
}
