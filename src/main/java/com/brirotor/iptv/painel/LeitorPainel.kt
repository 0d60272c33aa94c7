package com.brirotor.iptv.painel

import com.brirotor.iptv.vencimento.LeitorVencimento
import org.json.JSONObject

/** Interpreta a configuração da revenda e o teste grátis a partir da resposta crua, sem rede. */
internal object LeitorPainel {

    fun config(json: String): ConfigRevenda {
        // Invalid JSON throws here. respostaConfig turns that into SemConexao, and
        // LeitorAvisos.config catches it.
        val o = JSONObject(json)
        val arr = o.optJSONArray("dns")
        val dns = if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { i ->
            val d = arr.optJSONObject(i) ?: return@mapNotNull null
            val url = d.optString("url").trim()
            // An entry without a url is skipped. A missing id becomes 0 and a missing name becomes
            // "".
            if (url.isEmpty()) null else DnsRevenda(d.optInt("id"), d.optString("nome"), url)
        }
        return ConfigRevenda(
            ativo = o.optBoolean("ativo", false),
            mensagem = o.optString("mensagem"),
            nome = o.optString("nome"),
            dns = dns,
            logo = textoOuNulo(o, "logo"),
            fundo = textoOuNulo(o, "fundo"),
            whatsapp = o.optString("whatsapp"),
            mensagemContato = o.optString("mensagem_contato"),
            teste = o.optBoolean("teste", false),
            vencimento = LeitorVencimento.config(LeitorVencimento.bloco(o)),
            blocoDoCanal = LeitorVencimento.bloco(o)?.toString()
        )
    }

    /** Decide o estado entregue ao app a partir do código + corpo, nunca propagando erro de JSON. */
    fun respostaConfig(codigo: Int?, corpo: String?): RespostaConfig = when {
        codigo == 404 -> RespostaConfig.NaoEncontrado
        // Any 2xx is accepted, including 204. An empty body then fails to parse and becomes
        // SemConexao.
        codigo != null && codigo in 200..299 ->
            try {
                RespostaConfig.Ok(config(corpo.orEmpty()))
            } catch (_: Exception) {
                RespostaConfig.SemConexao
            }
        else -> RespostaConfig.SemConexao
    }

    fun teste(json: String): TesteGratis {
        val o = JSONObject(json)
        // A missing user or password throws JSONException to the caller. Only the DNS is optional.
        return TesteGratis(o.getString("usuario"), o.getString("senha"), textoOuNulo(o, "dns"))
    }

    /** Mensagem de erro do servidor, ou `padrao` quando o corpo é nulo, inválido ou sem erro
     *  preenchido. Nunca propaga exceção. */
    fun erro(json: String?, padrao: String): String =
        runCatching { JSONObject(json.orEmpty()).optString("erro") }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: padrao

    // Texto ausente, null, em branco ou "null" vira null.
    private fun textoOuNulo(o: JSONObject, k: String): String? =
        if (o.isNull(k)) null else o.optString(k).takeIf { it.isNotBlank() && it != "null" }
}
