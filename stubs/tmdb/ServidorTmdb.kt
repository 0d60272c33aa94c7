// Stand-in for the TMDB API (v3), which can't be had here: the title and person searches, movie
// and series details (with images and credits when asked), a season's episodes and a person with
// combined credits, computed from a data file. A title that isn't in it is not found; a wrong API
// key is refused (401). Binds to 127.0.0.1 only; paths start with /3 as on the real API.
package tmdb

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import org.json.JSONArray
import org.json.JSONObject

class ServidorTmdb(dados: File) {
    private val base = JSONObject(dados.readText())
    private val chave = base.getString("chave")
    private val filmes = objetos(base.getJSONArray("filmes"))
    private val series = objetos(base.getJSONArray("series"))
    private val pessoas = objetos(base.getJSONArray("pessoas"))
    private var servidor: HttpServer? = null

    /** Sobe o servidor em 127.0.0.1 ([porta] 0 = uma livre) e devolve a porta. */
    fun iniciar(porta: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", porta), 0)
        s.createContext("/") { ex -> try { responder(ex) } finally { ex.close() } }
        s.start()
        servidor = s
        return s.address.port
    }

    fun parar() { servidor?.stop(0); servidor = null }

    private fun responder(ex: HttpExchange) {
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }
        // Only the api_key query parameter is checked; a bearer token, which the real API also
        // accepts, gets 401 here.
        if (q["api_key"] != chave) return erro(ex, 401, 7, "Invalid API key: You must be granted a valid key.")
        val p = ex.requestURI.path.removePrefix("/3").trim('/').split('/')
        val extras = q["append_to_response"].orEmpty().split(',').toSet()
        val resposta: JSONObject? = when {
            p.size == 2 && p[0] == "search" -> busca(p[1], q["query"].orEmpty(), q["year"] ?: q["first_air_date_year"])
            p.size == 2 && p[0] == "movie" -> porId(filmes, p[1])?.let { detalhe(it, extras) }
            p.size == 2 && p[0] == "tv" -> porId(series, p[1])?.let { detalhe(it, extras) }
            // The real API returns the whole season object; this gives only its episodes.
            p.size == 4 && p[0] == "tv" && p[2] == "season" -> porId(series, p[1])
                ?.optJSONObject("temporadas")?.optJSONArray(p[3])?.let { JSONObject().put("episodes", it) }
            p.size == 2 && p[0] == "person" -> porId(pessoas, p[1])?.let { pessoa(it, extras) }
            else -> null
        }
        if (resposta == null) erro(ex, 404, 34, "The resource you requested could not be found.")
        else enviar(ex, 200, resposta.toString())
    }

    /** Busca por parte do título (sem acento nem caixa), no título ou no original, e pelo ano. */
    private fun busca(tipo: String, termo: String, ano: String?): JSONObject? {
        val t = normal(termo)
        // Real search types such as multi give 404 here.
        val achados = when (tipo) {
            "movie" -> filmes.filter { casa(t, it, "title", "original_title") && (ano == null || it.optString("release_date").startsWith(ano)) }
            "tv" -> series.filter { casa(t, it, "name", "original_name") && (ano == null || it.optString("first_air_date").startsWith(ano)) }
            "person" -> pessoas.filter { casa(t, it, "name", "name") }
            else -> return null
        }
        val campos = setOf("id", "title", "original_title", "name", "original_name", "release_date",
            "first_air_date", "poster_path", "profile_path", "known_for_department")
        val results = JSONArray()
        achados.forEach { o -> results.put(JSONObject().also { r -> campos.filter { o.has(it) }.forEach { r.put(it, o.get(it)) } }) }
        // Every match comes in this one page, without total_pages; the real API pages results by
        // 20.
        return JSONObject().put("page", 1).put("results", results).put("total_results", achados.size)
    }

    private fun casa(t: String, o: JSONObject, a: String, b: String) =
        t.isNotEmpty() && (normal(o.optString(a)).contains(t) || normal(o.optString(b)).contains(t))

    /** O detalhe, com `images` e `credits` só quando pedidos. */
    private fun detalhe(o: JSONObject, extras: Set<String>): JSONObject {
        val r = JSONObject(o.toString())
        r.remove("temporadas")
        if ("images" !in extras) r.remove("images")
        if ("credits" !in extras) r.remove("credits")
        return r
    }

    /** A pessoa e, se pedidos, os créditos tirados do elenco de filmes e séries. */
    private fun pessoa(o: JSONObject, extras: Set<String>): JSONObject {
        val r = JSONObject(o.toString())
        if ("combined_credits" !in extras) return r
        val cast = JSONArray()
        for ((tipo, lista) in listOf("movie" to filmes, "tv" to series)) for (t in lista) {
            val papel = objetos(t.optJSONObject("credits")?.optJSONArray("cast") ?: JSONArray())
                .firstOrNull { it.optInt("id") == o.getInt("id") } ?: continue
            val c = JSONObject().put("id", t.getInt("id")).put("media_type", tipo).put("character", papel.optString("character"))
            listOf("title", "original_title", "release_date", "name", "original_name", "first_air_date", "poster_path")
                .filter { t.has(it) }.forEach { c.put(it, t.get(it)) }
            cast.put(c)
        }
        return r.put("combined_credits", JSONObject().put("cast", cast))
    }

    private fun porId(lista: List<JSONObject>, id: String) = lista.firstOrNull { it.optInt("id").toString() == id }

    private fun erro(ex: HttpExchange, codigo: Int, status: Int, msg: String) = enviar(ex, codigo,
        JSONObject().put("success", false).put("status_code", status).put("status_message", msg).toString())

    private fun enviar(ex: HttpExchange, codigo: Int, corpo: String) {
        val bytes = corpo.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun normal(s: String) =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()

    private fun objetos(arr: JSONArray) = (0 until arr.length()).map { arr.getJSONObject(it) }
}

/** Sobe o servidor com os dados de exemplo (`stubs/tmdb/tmdb.json`) e mostra o endereço. */
fun main(args: Array<String>) {
    val servidor = ServidorTmdb(File(args.getOrNull(0) ?: "stubs/tmdb/tmdb.json"))
    val porta = servidor.iniciar(args.getOrNull(1)?.toIntOrNull() ?: 0)
    println("TMDB de teste em http://127.0.0.1:$porta/3 (chave chave-demo)")
}
