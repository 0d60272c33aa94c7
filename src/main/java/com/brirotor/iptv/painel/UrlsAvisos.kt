package com.brirotor.iptv.painel

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Endpoints HTTP do canal de avisos, sob /api/app/{slug}/: config, avisos, evento.
 * Base vazia ≙ sem canal de rede (null).
 */
object UrlsAvisos {
    private fun raiz(base: String): String? =
        base.trim().trimEnd(*charArrayOf()).ifEmpty { null }

    fun config(base: String, slug: String): String? =
        raiz(base)?.let { "$it/api/app/$slug/config" }

    fun lista(base: String, slug: String, c: ConsultaAvisos): String? {
        val b = "${raiz(base) ?: return null}/api/app/$slug/avisos".toHttpUrlOrNull()?.newBuilder() ?: return null
        b.addQueryParameter("mac", c.mac)
        // dns_id só vai quando o DNS foi lido; sem id conhecido vai vazio.
        if (c.dnsLido) b.addQueryParameter("dns_id", c.dnsId?.toString().orEmpty())
        c.linha?.let { linha ->
            b.addQueryParameter("vence_em", linha.venceEmSeg?.toString().orEmpty())
            b.addQueryParameter("teste", if (linha.teste) "1" else "0")
        }
        b.addQueryParameter("", "1")
        b.addQueryParameter("versao", c.versaoApp.toString())
        return b.build().toString()
    }

    fun evento(base: String, slug: String, id: Int): String? =
        raiz(base)?.let { "$it/api/app/$slug/avisos/$id/evento" }

    @Throws(JSONException::class)
    fun corpoEvento(mac: String, evento: EventoAviso, quando: Long?): String =
        JSONObject().put("mac", mac).put("tipo", evento.valor).apply {
            if (quando != null) put("quando", quando)
        }.toString()
}
