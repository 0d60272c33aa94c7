package com.brirotor.iptv.renovacao

import org.json.JSONObject

/**
 * Lê o bloco de renovação do canal.
 *
 * É TOLERANTE de ponta a ponta: bloco ausente ou JSON malformado caem no
 * padrão ([ConfigRenovacao.PADRAO]), nunca em exceção.
 */
object LeitorRenovacao {

    fun ler(blocoDoCanal: String?): ConfigRenovacao {
        if (blocoDoCanal == null) {
            return ConfigRenovacao.PADRAO
        }
        val raiz =
            try {
                JSONObject(blocoDoCanal)
            } catch (e: Exception) {
                return ConfigRenovacao.PADRAO // JSON malformado não derruba a lista
            }

        val link = texto(raiz, "link").takeIf { it != null && it.startsWith("https://") }
        val pagarNoApp = raiz.optBoolean("pagar_no_app", false)
        val modoBruto = raiz.optString("modo")

        // Modo desconhecido, ou sem o acesso que o modo exige, cai em CONTATO.
        val modo =
            when (modoBruto) {
                "link" -> if (link != null) ModoRenovar.LINK else ModoRenovar.CONTATO
                "app" -> if (pagarNoApp) ModoRenovar.APP else if (link != null) ModoRenovar.LINK else ModoRenovar.CONTATO
                else -> ModoRenovar.CONTATO
            }

        return ConfigRenovacao(
            texto = texto(raiz, "texto") ?: "Renove para continuar assistindo sem parar.",
            telefone = (texto(raiz, "telefone") ?: "").filter { it.isDigit() },
            mensagemWhatsapp = texto(raiz, "mensagem_whatsapp")
                ?: "Ol\u00e1! Quero renovar minha lista. Usu\u00e1rio: {usuario}. Vence em {data}.",
            modo = modo,
            link = if (modo == ModoRenovar.LINK) link else null,
            pagarNoApp = modo == ModoRenovar.APP,
        )
    }

    /**
     * Texto livre do JSON: ausente/nulo/em-branco/"null" → null; demais com trim.
     */
    private fun texto(raiz: JSONObject, k: String): String? {
        if (!raiz.has(k) || raiz.isNull(k)) {
            return null
        }
        // optString renders a JSON number or boolean as text, so non-string values are still
        // accepted here.
        return raiz.optString(k).trim().takeIf { it.isNotEmpty() && it != "null" }
    }
}
