package com.brirotor.iptv.dados

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lê (PURO e testável) respostas JSON do TMDB: resultados de busca (`results`) e o
 * detalhe de um título.
 */
internal object LeitorLogoTmdb {

    private const val BASE_FUNDO = "https://image.tmdb.org/t/p/w1280"
    const val BASE_IMAGEM = "https://image.tmdb.org/t/p/w500"

    /** Data ISO "YYYY-MM-DD..." → "DD/MM/YYYY". */
    @Suppress("RegExpRedundantEscape")
    private val DATA_ISO = Regex("^(\\d{4})-(\\d{2})-(\\d{2})")

    /**
     * Lê o detalhe de um título do TMDB (filme ou série) com `images` e a
     * distribuidora. `null` se não há `id` positivo ou se a resposta é inválida.
     */
    fun titulo(json: String, serie: Boolean): TituloTmdb? = runCatching {
        val root = JSONObject(json)
        val id = root.optInt("id", 0)
        if (id <= 0) return@runCatching null

        // distribuidora: em série, a primeira de "networks"; em filme, a primeira de
        // "production_companies"
        val distribuidora = root.optJSONArray(if (serie) "networks" else "production_companies")
            ?.optJSONObject(0)?.txt("name")

        // logo PNG â idioma preferido â nota
        val logo = melhorLogo(root.optJSONObject("images")?.optJSONArray("logos"))

        // Example: "2024-03-15T00:00" becomes "15/03/2024". Partial dates such as "2024" do not
        // match and give null.
        val data = (if (serie) root.txt("first_air_date") else root.txt("release_date"))
            ?.let { DATA_ISO.find(it) }
            ?.let { "${it.groupValues[3]}/${it.groupValues[2]}/${it.groupValues[1]}" }

        // duração em minutos — só filme, com `runtime` positivo
        val duracaoMin = if (serie) null else root.optInt("runtime", 0).takeIf { it > 0 }

        // gêneros separados por vírgula; null se nenhum
        val generos = root.optJSONArray("genres")
            ?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.txt("name") } }
            ?.joinToString(", ")?.ifEmpty { null }

        // nota TMDB â sĂł com voto real (vote_count>0)
        val notaTmdb = root.optDouble("vote_average", 0.0)
            .takeIf { it > 0.0 && it <= 10.0 && root.optInt("vote_count", 0) > 0 }

        // nÂş de temporadas â sĂł sĂŠrie com dados vĂĄlidos
        val temporadas = if (serie) root.optInt("number_of_seasons", 0).takeIf { it > 0 } else null

        // fundo wide (w1280); null sem `backdrop_path`
        val fundo = root.txt("backdrop_path")?.let { "$BASE_FUNDO$it" }

        // Arguments are positional, so this order must match the TituloTmdb constructor.
        TituloTmdb(logo, distribuidora, data, duracaoMin, generos, notaTmdb, temporadas, fundo)
    }.getOrNull()

    /**
     * Prefere logo PNG, na ordem de idioma pt, en, sem idioma; entre os do mesmo idioma,
     * o de maior `vote_average`. Devolve a URL completa ou `null`.
     */
    private fun melhorLogo(arr: JSONArray?): String? {
        // Only paths ending in ".png" are kept, and the check is case-sensitive, so ".PNG" is
        // dropped.
        val logos = arr?.let { a ->
            (0 until a.length()).mapNotNull { a.optJSONObject(it) }
                .filter { it.optString("file_path").endsWith(".png") }
        } ?: emptyList()

        // idioma do logo; `iso_639_1` nulo/ausente vira ""
        fun idioma(o: JSONObject): String =
            if (o.isNull("iso_639_1")) "" else o.optString("iso_639_1")

        // Language order decides first: any pt logo beats a higher-voted en one. Vote only ranks
        // logos within the same language.
        return listOf("pt", "en", "").firstNotNullOfOrNull { preferido ->
            logos.filter {
                // Logos in other languages are never chosen.
                idioma(it) == preferido
            }.maxByOrNull { it.optDouble("vote_average", 0.0) }
        }?.let { BASE_IMAGEM + it.optString("file_path") }
    }

    /** Primeiro resultado com cartaz, null sem. */
    fun primeiroPoster(json: String): String? = runCatching {
        // Only the first result is looked at, even if later results have a poster.
        val path = JSONObject(json).optJSONArray("results")
            ?.optJSONObject(0)?.optString("poster_path", "")
        // A missing or empty path does not start with "/", so it gives null.
        path?.takeIf { it.startsWith("/") }
    }.getOrNull()

    /** `id` do primeiro resultado da busca, ou `null` se ausente/não positivo. */
    fun primeiroId(json: String): Int? = runCatching {
        // A missing, zero or negative id gives null.
        JSONObject(json).optJSONArray("results")?.optJSONObject(0)
            ?.optInt("id", 0)?.takeIf { it > 0 }
    }.getOrNull()

    /**
     * An empty string or the literal text "null" counts as absent.
     */
    private fun JSONObject.txt(k: String): String? =
        if (has(k) && !isNull(k)) optString(k).trim().ifEmpty { null }?.takeIf { it != "null" }
        else null
}
