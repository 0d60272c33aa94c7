package com.brirotor.iptv.dados

import com.brirotor.iptv.painel.PerfilRemoto

/**
 * Only id, name, icon, timestamp and deletion flag cross to the backend.
 */
data class RegistroPerfil(val id: String, val nome: String, val icone: Int, val em: Long, val apagado: Boolean, val pendente: Boolean, val conhecido: Boolean) {
    /** Versão para envio ao backend; `pendente` e `conhecido` ficam de fora. */
    fun remoto() = PerfilRemoto(id, nome, icone, em, apagado)
}
