package com.brirotor.iptv.dados

/**
 * A arte horizontal de um item. A ordem é:
 * backdrop → backdrop TMDB → poster vertical.
 */
object CapaHorizontal {
    fun escolher(backdrop: String?, fundoTmdb: String?, poster: String?): ArteHorizontal {
        // A blank value or the literal "null" counts as missing.
        fun util(s: String?) = s?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
        val b = util(backdrop)
        if (b != null) return ArteHorizontal(b, ehPoster = false)
        val t = util(fundoTmdb)
        if (t != null) return ArteHorizontal(t, ehPoster = false)
        // The poster may also be missing, so url can be null while ehPoster is true.
        return ArteHorizontal(util(poster), ehPoster = true)
    }
}
