package com.brirotor.iptv.dados

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * O TMDB das telas de VOD, pelo cliente [Tmdb]: a ficha (com elenco), os episódios de uma
 * temporada e a página de um ator com os créditos. Falha ou não achado: null / vazio.
 */
object TmdbVod {

    /**
     * Only values starting with "/" become an image URL. Missing or empty values give null.
     */
    private fun imagem(o: JSONObject, k: String): String? =
        o.optString(k).takeIf { it.startsWith("/") }?.let { LeitorLogoTmdb.BASE_IMAGEM + it }

    /**
     * isNull is checked first because optString turns a JSON null into the text "null". Blank text
     * also gives null.
     */
    private fun texto(o: JSONObject, k: String): String? =
        if (o.isNull(k)) null else o.optString(k).trim().ifEmpty { null }

    private fun objetos(a: JSONArray?): List<JSONObject> =
        a?.let { (0 until it.length()).mapNotNull { i -> it.optJSONObject(i) } }.orEmpty()

    /**
     * Cancellation is rethrown so the caller's cancel is not turned into null. Any other failure
     * gives null.
     */
    private suspend fun <T> pedir(bloco: () -> T?): T? = try {
        withContext(Dispatchers.IO) { bloco() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Ficha do título: pelo [tmdbId] do provedor, ou pela busca de título e ano. */
    suspend fun ficha(titulo: String, ano: String?, serie: Boolean, tmdbId: Int?): FichaTmdb? = pedir {
        // A provider id skips the search. Without it, a search with no result ends in null.
        val id = tmdbId ?: Tmdb.procurarId(titulo, ano, serie) ?: return@pedir null
        val json = Tmdb.baixar(if (serie) "/tv/$id" else "/movie/$id",
            "append_to_response" to "images,credits", "include_image_language" to "pt,en,null")
        val o = JSONObject(json)
        val t = LeitorLogoTmdb.titulo(json, serie)
        // When the reader gives no runtime, the first episode_run_time is used. Zero or missing
        // gives null.
        val minutos = t?.minutos ?: o.optJSONArray("episode_run_time")?.optInt(0)?.takeIf { it > 0 }
        val elenco = objetos(o.optJSONObject("credits")?.optJSONArray("cast")).mapNotNull { p ->
            texto(p, "name")?.let { PessoaVod(it, imagem(p, "profile_path"), texto(p, "character"), p.optInt("id").takeIf { i -> i > 0 }) }
        }
        FichaTmdb(id, t?.logo, t?.estudio, t?.fundo, texto(o, "overview"), minutos, elenco)
    }

    /** Episódios da temporada, pelo número do episódio. */
    suspend fun temporada(tmdbId: Int, temporada: String): Map<String, EpTmdb> = pedir {
        // Keyed by episode number as text, for example "3". An entry with no number is keyed "0".
        objetos(JSONObject(Tmdb.baixar("/tv/$tmdbId/season/$temporada")).optJSONArray("episodes")).associate { e ->
            e.optInt("episode_number").toString() to
                EpTmdb(imagem(e, "still_path"), texto(e, "overview"), e.optInt("runtime").takeIf { it > 0 })
        }
    }.orEmpty()

    /** O ator mais próximo do [nome] e os seus créditos em filmes e séries. */
    suspend fun ator(nome: String): Pair<AtorTmdb, List<CreditoAtor>>? = pedir {
        val id = LeitorLogoTmdb.primeiroId(Tmdb.baixar("/search/person", "query" to nome)) ?: return@pedir null
        val o = JSONObject(Tmdb.baixar("/person/$id", "append_to_response" to "combined_credits"))
        val ator = AtorTmdb(
            id, texto(o, "name") ?: nome, imagem(o, "profile_path"), texto(o, "known_for_department").orEmpty(),
            texto(o, "birthday")?.split('-')?.reversed()?.joinToString("/"), texto(o, "place_of_birth"), texto(o, "biography"),
        )
        val creditos = objetos(o.optJSONObject("combined_credits")?.optJSONArray("cast")).mapNotNull { c ->
            val serie = c.optString("media_type") == "tv"
            // Credits without a title are skipped. The year is the first four characters of the
            // date.
            val titulo = texto(c, if (serie) "name" else "title") ?: return@mapNotNull null
            CreditoAtor(
                titulo, texto(c, if (serie) "original_name" else "original_title"),
                texto(c, if (serie) "first_air_date" else "release_date")?.take(4), texto(c, "character"), serie,
            )
        }
        ator to creditos
    }
}
