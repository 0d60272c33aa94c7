/*
 * Persists in Armazem the day a popup or notification was last shown for an account, the user's
 * answer about notifications and one saved alarm. Each kind of day record has a single slot
 * holding account key, "=", day, so only the last account written is remembered and reading for
 * another account yields null.
 */
package com.brirotor.iptv.vencimento

import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.conta.Conta
import org.json.JSONObject

class MemoriaVencimento(private val armazem: Armazem) {

    fun diaPopup(conta: Conta): Long? = ler(POPUP, conta)
    /**
     * Marking the popup also writes the notification day, so diaNotificacao reports that day too.
     */
    fun marcarPopup(conta: Conta, dia: Long) {
        gravar(POPUP, conta, dia)
        gravar(NOTIF, conta, dia)
    }

    fun diaNotificacao(conta: Conta): Long? = ler(NOTIF, conta)
    fun marcarNotificacao(conta: Conta, dia: Long) = gravar(NOTIF, conta, dia)

    var querNotificacao: Boolean?
        get() = when (armazem.ler(PERGUNTA)) {
            "sim" -> true
            "" -> false
            else -> null
        }
        set(v) {
            armazem.gravar(PERGUNTA, v?.let { if (it) "sim" else "" })
        }

    var alarme: AlarmeGuardado?
        get() = try {
            armazem.ler(ALARME)?.let { s ->
                val o = JSONObject(s)
                AlarmeGuardado(
                    o.getString("provedor"),
                    o.getString("usuario"),
                    o.getLong("vence"),
                    o.getInt("dias"),
                    o.optBoolean("teste")
                )
            }
        } catch (_: Exception) {
            null
        }
        set(a) {
            armazem.gravar(ALARME, a?.let {
                JSONObject()
                    .put("provedor", it.provedor)
                    .put("usuario", it.usuario)
                    .put("vence", it.venceEm)
                    .put("dias", it.dias)
                    .put("teste", it.teste)
                    .toString()
            })
        }

    private fun ler(k: String, conta: Conta): Long? {
        val v = armazem.ler(k) ?: return null
        // Splitting at the last '=' keeps keys containing '=' intact; e.g. "abc|joao=19700" read
        // for provider " ABC " and user "joao" matches key "abc|joao" and returns 19700.
        val g = v.substringBeforeLast('=')
        if (g != chave(conta)) return null
        // A non-numeric day part gives null.
        return v.substringAfterLast('=').toLongOrNull()
    }

    private fun gravar(k: String, conta: Conta, dia: Long) =
        armazem.gravar(k, chave(conta) + "=" + dia)

    companion object {
        private const val POPUP = "venc_dia_popup"
        private const val NOTIF = "venc_dia_notif"
        private const val PERGUNTA = "venc_notif_pergunta"
        private const val ALARME = "venc_alarme"

        // The provider is trimmed and lowercased but the user only trimmed, so user names stay
        // case-sensitive.
        fun chave(conta: Conta) =
            conta.provedor.trim().lowercase() + "|" + conta.usuario.trim()
    }
}
