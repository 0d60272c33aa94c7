package com.brirotor.iptv.painel

import org.json.JSONException
import org.json.JSONObject

/**
 * The key goes in trimmed, so spaces typed at its ends are never sent.
 */
object CorpoTeste {
    /** Corpo com o mac e a chave, sem espaços nas pontas da chave. */
    @Throws(JSONException::class)
    fun json(mac: String, chave: String): JSONObject = JSONObject().put("mac", mac).put("chave", chave.trim())
}
