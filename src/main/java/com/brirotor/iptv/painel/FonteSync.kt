package com.brirotor.iptv.painel

import java.io.UnsupportedEncodingException
import org.json.JSONException

/** Onde as chamadas de sincronização são feitas de fato. */
interface FonteSync {
    @Throws(UnsupportedEncodingException::class)
    suspend fun puxar(slug: String, conta: String, desde: String): RespostaPuxar?

    @Throws(JSONException::class)
    suspend fun enviar(slug: String, lote: LoteSync): RespostaEnviar?
}
