package com.brirotor.iptv.painel

import org.json.JSONObject

/** Interpreta as respostas JSON de avisos do painel e da sua configuração, sem rede. */
internal object LeitorAvisos {

    const val CONTRATO = 1

    fun resposta(json: String, dataCabecalhoMs: Long? = null): RespostaAvisos? {
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return null
        val contrato = o.optInt("contrato", CONTRATO)
        // A missing, zero or negative `agora` falls back to the response header date. Without
        // either there is no clock.
        val agora = o.optLong("agora", 0L).takeIf { it > 0 } ?: dataCabecalhoMs

        // Contrato maior que o conhecido: só a hora é aproveitada, a lista vem vazia.
        if (contrato > CONTRATO) {
            // The clock becomes 0 when neither source gave one, because in this case the list is
            // never used.
            return RespostaAvisos(contrato, agora ?: 0L, emptyList())
        }

        // A known contract without an `avisos` array or without a clock is rejected as a whole,
        // rather than being returned as an empty list.
        val avisos = o.optJSONArray("avisos") ?: return null
        val relogioOk = agora ?: return null
        val ignorados = o.optJSONArray("ignorados")
        val itens = (0 until avisos.length()).mapNotNull { i ->
            avisos.optJSONObject(i)?.let { aviso(it) }
        }
        // Non-string entries become text through optString and are not dropped.
        val pulados = ignorados?.let { (0 until it.length()).map { i -> it.optString(i) } }.orEmpty()
        return RespostaAvisos(contrato, relogioOk, itens, pulados)
    }

    fun config(json: String): ConfigAvisos? {
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return null
        // Desligado: nenhum aviso.
        val ativo = o.optBoolean("ativo", false)
        // When the config is off, the count is forced to 0 even if `avisos` is sent.
        val visto = if (ativo) o.optInt("avisos", 0) else 0
        // DNS lidos como na configuração da revenda; qualquer falha vira lista vazia.
        val dns = runCatching { LeitorPainel.config(json).dns }.getOrDefault(emptyList())
        return ConfigAvisos(visto, dns)
    }

    // Um aviso sem id, sem título ou com formato ou frequência desconhecidos some da lista.
    private fun aviso(o: JSONObject): AvisoPainel? {
        val id = o.optInt("id", 0)
        val titulo = txt(o, "titulo")
        // A missing id defaults to 0, so it is dropped here together with negative ids.
        if (id <= 0 || titulo.isEmpty()) return null
        val formato = when (txt(o, "formato")) {
            "tela_cheia" -> FormatoAviso.TELA_CHEIA
            "faixa" -> FormatoAviso.FAIXA
            "canto" -> FormatoAviso.CANTO
            else -> return null
        }
        val frequencia = when (txt(o, "frequencia")) {
            "sempre" -> FrequenciaAviso.SEMPRE
            "diaria" -> FrequenciaAviso.DIARIA
            "uma_vez" -> FrequenciaAviso.UMA_VEZ
            else -> return null
        }
        return AvisoPainel(
            id = id,
            formato = formato,
            titulo = titulo,
            mensagem = txt(o, "mensagem"),
            imagem = txt(o, "imagem").let { img ->
                img.takeIf { it.startsWith("https://", true) || it.startsWith("http://", true) }
            },
            botao = botao(o.optJSONObject("botao")),
            frequencia = frequencia,
            ateMs = o.optLong("ate", 0),
        )
    }

    // O botão nunca descarta o aviso: ação desconhecida, valor vazio ou tipo do valor
    // desconhecido voltam ao botão padrão, que só fecha (texto "OK" quando não vem texto).
    private fun botao(b: JSONObject?): BotaoAviso {
        val texto = b?.let { txt(it, "texto") }.orEmpty().ifEmpty { "OK" }
        val padrao = BotaoAviso(texto, AcaoAviso.FECHAR, "")
        if (b == null) return padrao
        val acao = when (txt(b, "acao")) {
            "link" -> AcaoAviso.LINK
            "canal" -> AcaoAviso.CANAL
            "filme" -> AcaoAviso.FILME
            "serie" -> AcaoAviso.SERIE
            "whatsapp" -> AcaoAviso.WHATSAPP
            else -> return padrao
        }
        val valor = txt(b, "valor")
        if (valor.isEmpty()) return padrao
        // Only content actions need to know whether `valor` is an id or a name. A missing type
        // makes the button fall back to the default, which only closes.
        val valorTipo = when (acao) {
            AcaoAviso.CANAL, AcaoAviso.FILME, AcaoAviso.SERIE -> when (txt(b, "valor_tipo")) {
                "id" -> TipoValor.ID
                "nome" -> TipoValor.NOME
                else -> return padrao
            }
            else -> TipoValor.NENHUM
        }
        return BotaoAviso(texto, acao, valor, valorTipo)
    }

    // Chaves ausentes ou null viram "".
    private fun txt(o: JSONObject, k: String): String =
        if (o.isNull(k)) "" else o.optString(k).trim()
}
