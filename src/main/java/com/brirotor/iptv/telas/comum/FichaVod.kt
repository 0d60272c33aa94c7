/*
 * Converts raw VOD data from the panel and TMDB into display values: a rating score, the chosen
 * synopsis, a quality badge, runtime, year and genres. It keeps no state besides regexes compiled
 * once. Runtime goes both ways: minutos reads text normalized by Formatos.duracao, and duracao or
 * duracaoLonga turn minutes back into labels.
 */
package com.brirotor.iptv.telas.comum

import kotlin.math.roundToInt

object FichaVod {

    private val selo4k = Regex("""\b(4K|UHD|2160P)\b""")
    private val seloHd = Regex("""\b(FHD|HD|1080P|720P)\b""")
    private val horasMinutos = Regex("""^(?:(\d+)h)?\s*(?:(\d+)m)?$""")
    private val ano = Regex("""(19|20)\d{2}""")

    /**
     * A nota (de 0 a 10, com ponto ou vírgula) multiplicada por 10 e arredondada.
     * Fora de (0, 10] ou ilegível, null.
     */
    fun relevancia(avaliacao: String?): Int? {
        // The comma becomes a dot, so "7,5" parses like "7.5".
        val txt = avaliacao?.trim()
            ?.replace(',', '.')
            ?: return null
        val nota = txt.toDoubleOrNull() ?: return null
        if (nota <= 0.0 || nota > 10.0) return null
        // Example: "7,46" gives 7.46, times 10 is 74.6, rounded to 75.
        return (nota * 10).roundToInt()
    }

    /** A mais longa das duas sinopses não vazias; no empate, a do painel. */
    fun sinopse(painel: String?, tmdb: String?): String? {
        val p = painel?.trim()?.takeIf { it.isNotEmpty() }
        val t = tmdb?.trim()?.takeIf { it.isNotEmpty() }
        // On a tie, or when TMDB has no text, the panel text wins.
        return if (p != null && t != null && t.length > p.length) t else p ?: t
    }

    /** Quantas linhas a sinopse ganha no celular: menos quanto maior o pct, e menos ainda deitado. */
    fun linhasSinopseCel(deitado: Boolean, pct: Int) =
        if (deitado) when { pct >= 150 -> 3; pct >= 125 -> 4; else -> 5 }
        else when { pct >= 150 -> 6; pct >= 125 -> 7; else -> 8 }

    fun selo(nome: String, grupo: String?): String? {
        val t = "$nome ${grupo.orEmpty()}".uppercase()
        return when {
            // 4K is checked first, so "Movie 4K HD" gives "4K"; word boundaries keep "HDR" from
            // matching the HD pattern.
            selo4k.containsMatchIn(t) -> "4K"
            seloHd.containsMatchIn(t) -> "HD"
            else -> null
        }
    }

    /** "1h 47m" → 107. */
    fun minutos(bruta: String?): Int? {
        val d = Formatos.duracao(bruta) ?: return null
        // Both parts are optional, so "47m" gives 47, while an empty match adds up to 0 and
        // returns null.
        val g = horasMinutos.matchEntire(d) ?: return null
        val h = g.groupValues[1].toIntOrNull() ?: 0
        val m = g.groupValues[2].toIntOrNull() ?: 0
        return (h * 60 + m).takeIf { it > 0 }
    }

    fun duracao(min: Int?): String? {
        if (min == null || min <= 0) return null
        val h = min / 60
        val m = min % 60
        return when {
            // 107 gives "1h 47m", 60 gives "1h", 45 gives "45m".
            h == 0 -> "${m}m"
            m == 0 -> "${h}h"
            else -> "${h}h ${m}m"
        }
    }

    fun duracaoLonga(min: Int?): String? {
        if (min == null || min <= 0) return null
        if (min < 60) return "$min min"
        val h = min / 60
        val m = min % 60
        // 125 gives "2h 05min".
        return if (m == 0) "${h}h" else "${h}h ${m.toString().padStart(2, '0')}min"
    }

    /**
     * The panel year counts only when the whole trimmed text is four digits starting with 19 or
     * 20; otherwise the year comes from the name.
     */
    fun ano(doPainel: String?, nome: String): String? =
        doPainel?.trim()?.takeIf { ano.matches(it) }
            ?: Formatos.anoDoNome(nome)

    /**
     * "Ação / Drama, Crime" with max 2 gives "Ação · Drama".
     */
    fun generos(g: String?, max: Int = 2): String? =
        g?.split(',', '/', '|')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.take(max)
            ?.joinToString(" · ")
            ?.takeIf { it.isNotBlank() }
}
