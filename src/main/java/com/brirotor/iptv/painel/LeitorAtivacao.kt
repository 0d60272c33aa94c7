package com.brirotor.iptv.painel

import org.json.JSONObject

/** Interpreta a resposta da ativação a partir de (código, corpo), sem rede. */
internal object LeitorAtivacao {

    /**
     * Mapeia a resposta. 200 com usuário e senha entrega as credenciais; 204 é sem ativação;
     * 403 só vira código ocupado quando o corpo é um erro do painel; 429 é limite. Qualquer
     * outro caso, ou corpo inválido, conta como sem conexão.
     */
    fun resposta(codigo: Int?, corpo: String?): RespostaAtivacao = when (codigo) {
        200 -> runCatching {
            val json = JSONObject(corpo.orEmpty())
            val usuario = json.optString("usuario").trim()
            val senha = json.optString("senha")
            // Any 200 without a non-blank user or a non-empty password counts as no connection,
            // not as an activation. The password is not trimmed, so spaces in it are kept.
            if (usuario.isEmpty() || senha.isEmpty()) {
                RespostaAtivacao.SemConexao
            } else {
                RespostaAtivacao.Entregue(json.optString("codigo").trim(), usuario, senha)
            }
        }.getOrElse { RespostaAtivacao.SemConexao }
        204 -> RespostaAtivacao.SemAtivacao
        // A 403 whose body is not a panel error, such as a proxy page, counts as no connection
        // rather than as a code already in use.
        403 -> if (ehErroDoPainel(corpo)) RespostaAtivacao.CodigoOcupado else RespostaAtivacao.SemConexao
        429 -> RespostaAtivacao.Limite
        else -> RespostaAtivacao.SemConexao
    }

    // Só um corpo JSON com a chave `erro` conta como erro vindo do painel.
    private fun ehErroDoPainel(corpo: String?): Boolean = runCatching {
        JSONObject(corpo.orEmpty()).has("erro")
    }.getOrDefault(false)
}
