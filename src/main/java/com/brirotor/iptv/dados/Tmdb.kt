package com.brirotor.iptv.dados

import com.brirotor.iptv.rede.DnsEkko
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Cliente do TMDB: busca do título (filme ou série) e detalhe com logos, lidos por
 * [LeitorLogoTmdb]. Endereço e chave da API são ajustes: `brirotor.tmdb` (padrão, a API
 * pública do TMDB) e `brirotor.tmdb.chave` (padrão vazio: o TMDB recusa e tudo sai null).
 */
object Tmdb {

    /** Endereço da API (sem a barra final). */
    val endereco: String get() = (System.getProperty("brirotor.tmdb") ?: "https://api.themoviedb.org/3").trimEnd('/')

    /** Chave da API. */
    val chave: String get() = System.getProperty("brirotor.tmdb.chave") ?: ""

    /**
     * Every TMDB call resolves through DnsEkko, with an 8 s connect timeout and a 10 s read
     * timeout.
     */
    private val cliente = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** Buscas concluídas (achadas ou não), pela chave de [titulo]; falha de rede não entra. */
    private val feitos = HashMap<String, TituloTmdb?>()

    /**
     * For example, "true|Dark|2017". A null year and an empty year share the same key.
     */
    private fun chaveBusca(titulo: String, ano: String?, serie: Boolean) = "$serie|$titulo|${ano.orEmpty()}"

    /** GET em `{endereco}{caminho}` com a chave e o idioma; fora de 2xx é erro. Bloqueia. */
    internal fun baixar(caminho: String, vararg extras: Pair<String, String>): String {
        // The key and every extra value are URL-encoded. The language is always pt-BR.
        val url = "$endereco$caminho?api_key=${enc(chave)}&language=pt-BR" +
            extras.joinToString("") { "&${it.first}=${enc(it.second)}" }
        cliente.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("TMDB ${r.code}")
            return r.body?.string().orEmpty()
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Id do primeiro resultado da busca de filme ou série; null = não achado. Bloqueia. */
    internal fun procurarId(titulo: String, ano: String?, serie: Boolean): Int? {
        val anoParam = if (serie) "first_air_date_year" else "year"
        val extras = listOfNotNull("query" to titulo, ano?.let { anoParam to it }).toTypedArray()
        return LeitorLogoTmdb.primeiroId(baixar(if (serie) "/search/tv" else "/search/movie", *extras))
    }

    /** Logo, estúdio, lançamento e fundo do título; null sem achado ou com falha. */
    suspend fun titulo(titulo: String, ano: String?, serie: Boolean): TituloTmdb? {
        val k = chaveBusca(titulo, ano, serie)
        // A cached answer, even a null "not found", returns without touching the network.
        synchronized(feitos) { if (feitos.containsKey(k)) return feitos[k] }
        return try {
            withContext(Dispatchers.IO) {
                val id = procurarId(titulo, ano, serie)
                val achado = id?.let {
                    LeitorLogoTmdb.titulo(
                        baixar(if (serie) "/tv/$it" else "/movie/$it",
                            "append_to_response" to "images", "include_image_language" to "pt,en,null"),
                        serie,
                    )
                }
                // The result is cached only after both requests succeed. "Not found" is cached as
                // null.
                synchronized(feitos) { feitos[k] = achado }
                achado
            }
        } catch (e: IOException) {
            // Only IOException becomes null here, and nothing is cached, so the next call retries.
            // Other exceptions reach the caller.
            null
        }
    }

    /** A busca deste título já foi feita (mesmo sem achado)? */
    fun procurado(titulo: String, ano: String?, serie: Boolean): Boolean =
        synchronized(feitos) { feitos.containsKey(chaveBusca(titulo, ano, serie)) }
}
