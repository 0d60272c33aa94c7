package com.brirotor.iptv.dados

import org.json.JSONObject

/**
 * LĂŞ (PURO e testĂĄvel) a resposta do painel Xtream ao login
 * `player_api.php?username=&password=` â o bloco `user_info` + `server_info`.
 */
internal object LeitorContaXtream {

    /**
     * Lê o JSON de login. `null` se a resposta não traz `user_info` ou se a autenticação
     * foi recusada (`user_info.auth` diferente de 1). Lança JSONException se a resposta
     * não é um objeto JSON.
     */
    fun ler(json: String): InfoConta? {
        // Throws JSONException when the body is not a JSON object; there is no runCatching here.
        val raiz = JSONObject(json)
        val usuario = raiz.optJSONObject("user_info") ?: return null
        // A missing `auth` defaults to 0, so a response without it counts as refused.
        if (usuario.optInt("auth", 0) != 1) return null  // recusada â nada a confiar

        val servidor = raiz.optJSONObject("server_info")
        return InfoConta(
            status = usuario.texto("status").orEmpty(),
            venceEm = usuario.segundosEmMs("exp_date"),
            criadaEm = usuario.segundosEmMs("created_at"),
            teste = usuario.texto("is_trial") == "1",
            conexoesAtivas = usuario.inteiro("active_cons"),
            conexoesMax = usuario.inteiro("max_connections"),
            // timestamp_now = instante atual SEGUNDO O SERVIDOR; base confiĂĄvel pra decidir vencida.
            agoraServidor = servidor?.segundosEmMs("timestamp_now"),
        )
    }

    /**
     * Interpreta a [InfoConta] jĂĄ lida em relaĂ§ĂŁo a um instante "agora" (o timestamp do
     * servidor, se houver; senão o do aparelho). Puro e testĂĄvel â sem rede, sem relĂłgio.
     *
     * Vencida quando `status` é "expired" ou quando `exp_date` já passou. Conta sem
     * vencimento (`venceEm` nulo) só vence pelo status.
     */
    fun estado(info: InfoConta, agoraAparelho: Long): EstadoConta {
        // The server clock is preferred, so a wrong device clock cannot hide or fake expiry.
        val agora = info.agoraServidor ?: agoraAparelho
        val vence = info.venceEm
        val venceu = info.status.equals("expired", ignoreCase = true) ||
            (vence != null && vence <= agora)
        return if (venceu) EstadoConta.Vencida(info) else EstadoConta.Ok(info)
    }

    // Limite (segundos) pra um valor razoável: até o fim do ano 9999.
    private const val MAX_SEGUNDOS = 253_402_300_799L

    /** `exp_date` etc. vĂŞm como string de segundos Unix. Null se ausente/invĂĄlido. */
    private fun JSONObject.segundosEmMs(k: String): Long? {
        val s = texto(k) ?: return null
        // Going through Double accepts "1764608649.0"; the fraction is truncated.
        val segundos = s.toDoubleOrNull()?.toLong() ?: return null
        // Example: "1764608649" becomes 1764608649000 ms. Zero, negatives and years past 9999 give
        // null. MAX_SEGUNDOS * 1000 still fits in a Long.
        return if (segundos in 1..MAX_SEGUNDOS) segundos * 1_000 else null
    }

    /**
     * "3.7" becomes 3; blank or non-numeric text gives null.
     */
    private fun JSONObject.inteiro(k: String): Int? = texto(k)?.toDoubleOrNull()?.toInt()

    /**
     * An empty string or the literal text "null" is treated as absent.
     */
    private fun JSONObject.texto(k: String): String? =
        if (has(k) && !isNull(k)) optString(k).trim().ifEmpty { null }?.takeIf { it != "null" }
        else null
}
