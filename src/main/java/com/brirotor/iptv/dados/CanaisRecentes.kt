package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.EspacoPerfil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Os canais que a pessoa assistiu, mais recente primeiro, guardados
 * localmente por perfil.
 */
class CanaisRecentes(
    private val armazem: Armazem,
    perfilId: String,
    conta: Conta,
) {
    private val chave = EspacoPerfil.chave("canais_recentes", perfilId)

    /** Carimbo da conta (host + usuário): a lista só vale para a conta que a gravou. */
    private val dono = Integer.toHexString((conta.host + "|" + conta.usuario).hashCode())

    fun lista(): List<String> = try {
        val o = JSONObject(armazem.ler(chave) ?: "{}")
        // A list saved by another host or user is ignored, so recent channels do not leak between
        // accounts.
        if (o.optString("conta") != dono) emptyList() else {
            val a = o.optJSONArray("ids") ?: JSONArray()
            (0 until a.length()).map { a.getString(it) }
        }
    } catch (e: Exception) {
        emptyList()
    }

    /** Leva o canal ao topo, guardando no máximo MAX. */
    fun registrar(canalId: String) {
        // Moves the channel to the top without duplicates and cuts the list to MAX entries.
        val novos = (listOf(canalId) + lista().filterNot { it == canalId }).take(MAX)
        armazem.gravar(chave, JSONObject().put("conta", dono).put("ids", JSONArray(novos)).toString())
    }

    /** Apaga a lista deste perfil. */
    fun limpar() = armazem.gravar(chave, null)

    companion object {
        /** Quantos canais guardar. */
        const val MAX = 30
    }
}
