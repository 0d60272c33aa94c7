package com.brirotor.iptv.dados

import com.brirotor.iptv.painel.ItemRemoto
import com.brirotor.iptv.painel.ValorItem

// ── Registro de item do sync (local + remoto) ──

data class RegistroItem(val chave: String, val valor: ValorItem?, val em: Long, val apagado: Boolean, val pendente: Boolean) {
    /** `pendente` não sobe; item apagado vai sem valor. */
    fun remoto(perfil: String) = ItemRemoto(perfil, chave, valor.takeIf { !apagado }, em, apagado)
}
