package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.R

/**
 * Logos dos streamings, ligadas ao nome da categoria em que aparecem na lista.
 * A chave de busca é o nome da categoria reduzido por [slug].
 */
object LogosStreaming {

    /** Logos completas, por slug. */
    val drawables: Map<String, Int> = mapOf(
        "netflix" to R.drawable.streaming_netflix,
        "prime_video" to R.drawable.streaming_prime_video,
        "disney" to R.drawable.streaming_disney,
        "hbo_max" to R.drawable.streaming_hbo_max,
        "globoplay" to R.drawable.streaming_globoplay,
        "apple_tv" to R.drawable.streaming_apple_tv,
        "paramount" to R.drawable.streaming_paramount,
        "crunchyroll" to R.drawable.streaming_crunchyroll,
    )

    /** Símbolos das marcas, por slug. */
    val simbolos: Map<String, Int> = mapOf(
        "netflix" to R.drawable.streaming_simbolo_netflix,
        "prime_video" to R.drawable.streaming_simbolo_prime_video,
        "disney" to R.drawable.streaming_simbolo_disney,
        "hbo_max" to R.drawable.streaming_simbolo_hbo_max,
        "globoplay" to R.drawable.streaming_simbolo_globoplay,
        "apple_tv" to R.drawable.streaming_simbolo_apple_tv,
        "paramount" to R.drawable.streaming_simbolo_paramount,
        "crunchyroll" to R.drawable.streaming_simbolo_crunchyroll,
    )

    /**
     * Reduz o nome da categoria a uma chave fixa: normalizado, com o `+` trocado
     * por espaço, sem espaços nas pontas e com espaços colapsados em sublinhado.
     */
    fun slug(nome: String): String {
        // Replacing "+" before trimming makes "Disney+" reduce to "disney" rather than keeping a
        // trailing symbol or underscore.
        val semAcento = Formatos.normalizar(nome).replace('+', ' ').trim()
        // Runs of any whitespace collapse to one underscore, so "Prime   Video" and "Prime Video"
        // both give "prime_video".
        return semAcento.replace(ESPACOS, "_")
    }

    /** Logo da categoria, ou nulo quando o nome não está na tabela. */
    fun logoDe(nome: String, tabela: Map<String, Int> = drawables): Int? =
        tabela[slug(nome)]

    /** Símbolo da categoria, ou nulo quando o nome não está na tabela. */
    fun simboloDe(nome: String, tabela: Map<String, Int> = simbolos): Int? =
        tabela[slug(nome)]

    /**
     * Declared after the functions but initialized with the object, so it is ready before slug is
     * first called.
     */
    private val ESPACOS = Regex("\\s+")
}
