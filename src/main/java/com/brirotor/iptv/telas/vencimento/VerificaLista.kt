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

  /** Uma conferência por vez: toques enquanto ela corre são ignorados. */
  fun conferir() {
    if (verificando) return    // ignora toques enquanto já está conferindo
    verificando = true
    // Clearing the message first keeps an old message from showing while the new check runs.
    recado = null
    escopo.launch {
      try {
        when (verificar()) {
          is EstadoConta.Ok -> aoRenovada()
          is EstadoConta.Vencida -> recado = aindaVencida
          EstadoConta.SemConexao -> recado = semConexao
          EstadoConta.Recusada -> recado = recusada
        }
      } finally {
        verificando = false
      }
    }
  }
}
