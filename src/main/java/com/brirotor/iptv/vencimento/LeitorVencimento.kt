/*
 * Turns the optional "renovacao" object of a JSON config into a ConfigVencimento; bloco extracts
 * it and config fills any missing field from the defaults.
 */
package com.brirotor.iptv.vencimento

import org.json.JSONObject

object LeitorVencimento {

    const val CONTRATO = 1
    const val DIAS_MIN = 1
    const val DIAS_MAX = 15

    fun bloco(config: JSONObject): JSONObject? = config.optJSONObject("renovacao")

    fun config(bloco: JSONObject?): ConfigVencimento {
        if (bloco == null) return ConfigVencimento.PADRAO
        return ConfigVencimento(
            ligado = bloco.optBoolean("aviso", true),
            dias = bloco.optInt("dias", 3).let {
                // Out-of-range values fall back to 3, e.g. 20 or 0 become 3, while 15 stays.
                if (it in DIAS_MIN..DIAS_MAX) it else 3
            },
            mostrar = if (bloco.optString("mostrar") == "sempre")
                MostrarAviso.SEMPRE else MostrarAviso.DIARIA,
            notificar = bloco.optBoolean("notificar", true),
        )
    }
}
