package com.brirotor.iptv.dados

import org.json.JSONObject

/**
 * Leitor PURO do `user_info` na RESPOSTA de autenticaĂ§ĂŁo do Xtream
 * (`/player_api.php?username=&password=`). Devolve [LinhaXtream] (vencimento + teste) ou
 * `null` se a senha foi recusada / a resposta nĂŁo traz `user_info` / veio invĂĄlida.
 */
internal object LeitorLinhaXtream {

    // "9999999999" = ano 2286. Acima disso o valor é descartado.
    private const val MAX_SEGUNDOS = 9_999_999_999L

    /** LĂŞ a resposta de autenticaĂ§ĂŁo. `null` = recusada/invĂĄlida â nada a bloquear. */
    fun ler(json: String): LinhaXtream? = runCatching {
        // Any parse error is caught by runCatching and gives null, the same as a refused login.
        val usuario = org.json.JSONObject(json).optJSONObject("user_info") ?: return@runCatching null
        if (usuario.recusada()) return@runCatching null
        LinhaXtream(
            venceEmSeg = usuario.txt("exp_date").segundos(),
            teste = usuario.txt("is_trial").let { it == "1" || it.equals("true", true) },
        )
    }.getOrNull()

    /** `0`/`false` = senha errada ou conta desativada â nada pra bloquear por vencimento. */
    private fun org.json.JSONObject.recusada(): Boolean {
        val auth = txt("auth")
        // A missing `auth` reads as "", which is not refused. This differs from LeitorContaXtream,
        // which treats a missing `auth` as refused.
        return auth == "0" || auth.equals("false", true)
    }

    /** `exp_date` chega como nĂşmero, `"1764608649"` ou `null` â confia sĂł no plausĂ­vel. */
    private fun String.segundos(): Long? =
        (toLongOrNull() ?: toDoubleOrNull()?.toLong())?.takeIf { it in 1..MAX_SEGUNDOS }

    /**
     * A missing key gives "", which later parses to null instead of throwing.
     */
    private fun org.json.JSONObject.txt(k: String): String =
        if (isNull(k)) "" else optString(k).trim()
}
