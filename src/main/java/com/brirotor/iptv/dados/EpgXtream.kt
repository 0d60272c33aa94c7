package com.brirotor.iptv.dados

import com.brirotor.iptv.Epg

import org.json.JSONArray

/**
 * Parseia o JSON de EPG do Xtream.
 * Título e descrição passam por [texto].
 */
internal object EpgXtream {
    /**
     * Missing keys come back as "" or 0 from optString/optLong, so texto receives "" rather than
     * null and the timestamps default to 0.
     */
    fun ler(arr: JSONArray, texto: (String) -> String?): List<Epg> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // title and desc become "" when texto rejects the value; start and end are
            // kept as raw strings.
            Epg(
                title = texto(o.optString("title")) ?: "",
                start = o.optString("start"),
                end = o.optString("end"),
                startTs = o.optLong("start_timestamp"),
                endTs = o.optLong("stop_timestamp"),
                desc = texto(o.optString("description")) ?: ""
            )
        }
}
