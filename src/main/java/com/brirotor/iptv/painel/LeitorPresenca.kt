/*
 * Builds the JSON request bodies for the per-profile presence panel and parses its two responses
 * with org.json. Each parser takes missing fields as defaults, such as zero or false, and only
 * fails when the body itself is not a JSON object.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.ListaPresenca
import com.brirotor.iptv.dados.Ocupado
import com.brirotor.iptv.dados.Ocupante
import com.brirotor.iptv.dados.RespostaPresenca
import com.brirotor.iptv.dados.TipoAparelho
import org.json.JSONObject

/**
 * Leitura PURA (`org.json`) do painel de presença por-perfil: monta os pedidos
 * e lê as respostas. Ocupados sem perfil são pulados.
 */
object LeitorPresenca {

    // ---- pedidos montados ----------------------------------------------------
    fun pedido(
        conta: String, perfil: String, aparelho: String,
        tipo: TipoAparelho, acao: String, forcar: Boolean
    ): String =
        JSONObject()
            .put("conta", conta).put("perfil", perfil).put("aparelho", aparelho)
            .put("tipo", tipo.api).put("acao", acao).put("forcar", forcar)
            .toString()

    fun pedidoLista(conta: String, aparelho: String): String =
        JSONObject().put("conta", conta).put("aparelho", aparelho).toString()

    // ---- respostas lidas -----------------------------------------------------
    fun presenca(json: String): RespostaPresenca {
        val o = JSONObject(json)
        // A missing or non-object "ocupante" gives null here, so the response carries no occupant.
        val oc = o.optJSONObject("ocupante")
        return RespostaPresenca(
            agora = o.optLong("agora"),
            dono = o.optBoolean("dono", true),   // campo ausente: assume dono
            perdeu = o.optBoolean("perdeu"),
            ocupante = oc?.let { Ocupante(TipoAparelho.daApi(it.optString("tipo")), it.optLong("ate")) }
        )
    }

    fun lista(json: String): ListaPresenca {
        val o = JSONObject(json)
        val a = o.optJSONArray("ocupados")
        val itens = buildList {
            // A missing "ocupados" array gives zero iterations and an empty list.
            for (i in 0 until (a?.length() ?: 0)) {
                val x = a?.optJSONObject(i) ?: continue
                // optString returns "" for an absent key, so an absent perfil and an empty one
                // both reach continue.
                val perfil = x.optString("perfil").takeIf { it.isNotEmpty() } ?: continue
                add(Ocupado(perfil, TipoAparelho.daApi(x.optString("tipo")), x.optLong("ate")))
            }
        }
        // A missing "agora" is read as 0.
        return ListaPresenca(o.optLong("agora"), itens)
    }
}
