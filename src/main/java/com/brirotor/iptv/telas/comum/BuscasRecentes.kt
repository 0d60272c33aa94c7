package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.conta.EspacoPerfil

/**
 * Histórico curto de buscas, por perfil, guardado no [a] sob uma chave do [perfilId].
 */
class BuscasRecentes(
    private val a: Armazem,
    perfilId: String
) {
    private val chave = EspacoPerfil.chave("buscas_recentes", perfilId)

    fun listar(): List<String> =
        (a.ler(chave) ?: "").split(SEP).filter { it.isNotBlank() }

    /** Guarda [termo] (≥2 letras após normalizar) no topo, sem repetir, até [MAX]. */
    fun guardar(termo: String) {
        // The separator is replaced by a space so a stored term can never split into two on read.
        val t = termo.trim().replace(SEP, ' ')
        if (Formatos.normalizar(t).length < 2) return
        // The case-insensitive match drops an older copy of the same term, so re-searching moves
        // it to the top instead of duplicating it.
        val nova = (listOf(t) + listar().filter { !it.equals(t, ignoreCase = true) }).take(MAX)
        a.gravar(chave, nova.joinToString(SEP.toString()))
    }

    companion object {
        const val MAX = 6
        private const val SEP = '\u001E'   // separador de controle; removido do termo antes de gravar
    }
}
