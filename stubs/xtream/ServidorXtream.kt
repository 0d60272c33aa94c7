// Stand-in for an Xtream IPTV server (its player_api.php, stream paths and get.php playlist),
// which can't be had here. Every answer is computed from a catalogue data file (users, categories,
// items); EPG times are laid out around the current time. Binds to 127.0.0.1 only.
package xtream

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class ServidorXtream(dados: File) {
    private val catalogo = JSONObject(dados.readText())
    private val fuso = TimeZone.getTimeZone(catalogo.optString("fuso", "UTC"))
    private val usuarios = objetos(catalogo.getJSONArray("usuarios"))
    private val categorias = objetos(catalogo.getJSONArray("categorias"))
    private val itens = objetos(catalogo.getJSONArray("itens"))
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

    /** A revenda renovou a conta [usuario] até [vence] (yyyy-MM-dd); só quem chama muda a validade. */
    fun renovar(usuario: String, vence: String) { usuarios.first { it.getString("usuario") == usuario }.put("vence", vence) }

    private fun responder(ex: HttpExchange) {
        val q = parametros(ex.requestURI.rawQuery)
        val caminho = ex.requestURI.path
        when {
            caminho == "/player_api.php" -> api(ex, q)
            caminho == "/get.php" -> {
                val u = usuario(q["username"], q["password"]) ?: return enviar(ex, 401, "text/plain", "")
                enviar(ex, 200, "audio/x-mpegurl", playlist(ex, u, q["output"] ?: "ts"))
            }
            else -> fluxo(ex, caminho)
        }
    }

    /** A conta, se usuário e senha conferem. */
    private fun usuario(nome: String?, senha: String?): JSONObject? =
        usuarios.firstOrNull { it.getString("usuario") == nome && it.getString("senha") == senha }

    private fun venceSeg(u: JSONObject): Long = dia.parse(u.getString("vence"))!!.time / 1000 + 86_399

    private fun ativa(u: JSONObject) = venceSeg(u) * 1000 > System.currentTimeMillis()

    private fun api(ex: HttpExchange, q: Map<String, String>) {
        // Senha errada: o servidor responde, mas recusa (auth 0), como o real.
        val u = usuario(q["username"], q["password"])
            ?: return json(ex, JSONObject().put("user_info", JSONObject().put("auth", 0)))
        val acao = q["action"]
        if (acao == null) return json(ex, login(ex, u))
        if (!ativa(u)) return json(ex, JSONArray())
        val resposta: Any = when (acao) {
            "get_live_categories" -> cats("live")
            "get_vod_categories" -> cats("movie")
            "get_series_categories" -> cats("series")
            "get_live_streams" -> streams("live", q["category_id"])
            "get_vod_streams" -> streams("movie", q["category_id"])
            "get_series" -> streams("series", q["category_id"])
            "get_vod_info" -> item("movie", q["vod_id"])?.let { vodInfo(it) } ?: JSONArray()
            "get_series_info" -> item("series", q["series_id"])?.let { seriesInfo(it) } ?: JSONArray()
            "get_short_epg" -> epg(q["stream_id"], curto = true, limite = q["limit"]?.toIntOrNull() ?: 4)
            "get_simple_data_table" -> epg(q["stream_id"], curto = false, limite = Int.MAX_VALUE)
            else -> JSONArray()
        }
        json(ex, resposta)
    }

    private fun login(ex: HttpExchange, u: JSONObject): JSONObject {
        val agora = System.currentTimeMillis() / 1000
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1"
        // active_cons is always "0" and max_connections is only echoed from the catalogue: no
        // request path counts or limits simultaneous streams, whereas a real Xtream panel tracks
        // open connections and refuses ones beyond the limit; created_at is also just 365 days
        // before the expiry rather than a stored creation time.
        return JSONObject()
            .put("user_info", JSONObject()
                .put("username", u.getString("usuario")).put("password", u.getString("senha"))
                .put("message", "").put("auth", 1)
                .put("status", if (ativa(u)) "Active" else "Expired")
                .put("exp_date", venceSeg(u).toString())
                .put("is_trial", if (u.optBoolean("teste")) "1" else "0")
                .put("active_cons", "0").put("created_at", (venceSeg(u) - 365L * 86_400).toString())
                .put("max_connections", u.optInt("conexoes", 1).toString())
                .put("allowed_output_formats", JSONArray(listOf("m3u8", "ts"))))
            .put("server_info", JSONObject()
                .put("url", host.substringBefore(':')).put("port", host.substringAfter(':', "80"))
                .put("server_protocol", "http").put("timezone", fuso.id)
                .put("timestamp_now", agora).put("time_now", hora.format(agora * 1000)))
    }

    private fun cats(tipo: String) = JSONArray(categorias.filter { it.getString("tipo") == tipo }.map {
        JSONObject().put("category_id", it.getString("id")).put("category_name", it.getString("nome")).put("parent_id", 0)
    })

    private fun item(tipo: String, id: String?) = itens.firstOrNull { it.getString("tipo") == tipo && it.getString("id") == id }

    private fun streams(tipo: String, catId: String?) = JSONArray(
        itens.filter { it.getString("tipo") == tipo && (catId == null || it.getString("categoria") == catId) }
            .mapIndexed { i, it ->
                val o = JSONObject().put("num", i + 1).put("name", it.getString("nome"))
                    .put("category_id", it.getString("categoria"))
                when (tipo) {
                    "series" -> o.put("series_id", it.getString("id").toInt()).put("cover", it.optString("logo"))
                        .put("last_modified", it.optLong("atualizado").toString())
                        .put("plot", it.getJSONObject("info").optString("plot"))
                    else -> o.put("stream_type", tipo).put("stream_id", it.getString("id").toInt())
                        .put("stream_icon", it.optString("logo")).put("added", it.optLong("adicionado").toString())
                        .put("epg_channel_id", it.getString("id"))
                        .apply { if (tipo == "movie") put("container_extension", it.optString("extensao", "mp4")) }
                }
            })

    private fun vodInfo(it: JSONObject) = JSONObject()
        .put("info", JSONObject(it.getJSONObject("info").toString()).put("name", it.getString("nome")))
        .put("movie_data", JSONObject().put("stream_id", it.getString("id").toInt()).put("name", it.getString("nome"))
            .put("added", it.optLong("adicionado").toString()).put("category_id", it.getString("categoria"))
            .put("container_extension", it.optString("extensao", "mp4")))

    private fun seriesInfo(it: JSONObject): JSONObject {
        val temporadas = it.getJSONObject("temporadas")
        val episodios = JSONObject()
        val lista = JSONArray()
        for (t in temporadas.keys()) {
            val eps = objetos(temporadas.getJSONArray(t))
            lista.put(JSONObject().put("season_number", t.toInt()).put("name", "Temporada $t").put("episode_count", eps.size))
            episodios.put(t, JSONArray(eps.mapIndexed { i, e ->
                JSONObject().put("id", e.getString("id")).put("episode_num", i + 1).put("title", e.getString("titulo"))
                    .put("container_extension", e.optString("extensao", "mp4")).put("season", t.toInt())
                    .put("added", it.optLong("atualizado").toString())
                    .put("info", JSONObject().put("movie_image", it.optString("logo")))
            }))
        }
        return JSONObject().put("seasons", lista).put("episodes", episodios)
            .put("info", JSONObject(it.getJSONObject("info").toString()).put("name", it.getString("nome"))
                .put("category_id", it.getString("categoria")))
    }

    /**
     * A grade de um canal: os programas do catálogo se repetem desde a meia-noite de ontem (no
     * fuso do catálogo) até amanhã, então sempre há um programa "agora". Curta = do atual em diante.
     */
    private fun epg(id: String?, curto: Boolean, limite: Int): JSONObject {
        val canal = item("live", id)
        val progs = canal?.optJSONArray("programas")?.let { objetos(it) }.orEmpty()
        val agora = System.currentTimeMillis() / 1000
        val lista = JSONArray()
        if (progs.isNotEmpty()) {
            val meiaNoite = dia.parse(dia.format(agora * 1000))!!.time / 1000
            var inicio = meiaNoite - 86_400
            var i = 0
            while (inicio < meiaNoite + 2 * 86_400 && lista.length() < limite) {
                val p = progs[i++ % progs.size]
                val fim = inicio + p.getInt("minutos") * 60L
                if (!curto || fim > agora) lista.put(JSONObject()
                    .put("id", "$id-$inicio").put("epg_id", id).put("channel_id", id).put("lang", "pt")
                    .put("title", b64(p.getString("titulo"))).put("description", b64(p.optString("descricao")))
                    .put("start", hora.format(inicio * 1000)).put("end", hora.format(fim * 1000))
                    .put("start_timestamp", inicio.toString()).put("stop_timestamp", fim.toString())
                    .put("now_playing", if (agora in inicio until fim) 1 else 0).put("has_archive", 0))
                inicio = fim
            }
        }
        return JSONObject().put("epg_listings", lista)
    }

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    /** A playlist M3U da conta: canais, filmes e episódios, com os mesmos endereços de fluxo. */
    private fun playlist(ex: HttpExchange, u: JSONObject, saida: String): String {
        val base = "http://${ex.requestHeaders.getFirst("Host")}"
        val cred = "${u.getString("usuario")}/${u.getString("senha")}"
        val nomeCat = categorias.associate { it.getString("id") to it.getString("nome") }
        val sb = StringBuilder("#EXTM3U\n")
        fun linha(nome: String, logo: String, grupo: String?, url: String) =
            sb.append("#EXTINF:-1 tvg-name=\"$nome\" tvg-logo=\"$logo\" group-title=\"${grupo.orEmpty()}\",$nome\n$url\n")
        if (ativa(u)) for (it in itens) {
            val id = it.getString("id")
            val grupo = nomeCat[it.getString("categoria")]
            when (it.getString("tipo")) {
                "live" -> linha(it.getString("nome"), it.optString("logo"), grupo, "$base/live/$cred/$id.$saida")
                "movie" -> linha(it.getString("nome"), it.optString("logo"), grupo, "$base/movie/$cred/$id.${it.optString("extensao", "mp4")}")
                else -> for (t in it.getJSONObject("temporadas").keys()) objetos(it.getJSONObject("temporadas").getJSONArray(t))
                    .forEachIndexed { i, e ->
                        linha("${it.getString("nome")} T$t E${i + 1}", it.optString("logo"), grupo,
                            "$base/series/$cred/${e.getString("id")}.${e.optString("extensao", "mp4")}")
                    }
            }
        }
        return sb.toString()
    }

    /**
     * `/live|movie|series/{user}/{pass}/{id}.{ext}`: conta ativa e item existente recebem um fluxo
     * MPEG-TS mínimo (pacotes nulos); o resto, 401/404.
     */
    private fun fluxo(ex: HttpExchange, caminho: String) {
        val partes = caminho.trim('/').split('/')
        if (partes.size != 4 || partes[0] !in listOf("live", "movie", "series")) return enviar(ex, 404, "text/plain", "")
        usuario(partes[1], partes[2])?.takeIf { ativa(it) } ?: return enviar(ex, 401, "text/plain", "")
        val id = partes[3].substringBefore('.')
        val existe = when (partes[0]) {
            "live" -> item("live", id) != null
            "movie" -> item("movie", id) != null
            else -> itens.any { s -> s.getString("tipo") == "series" && s.getJSONObject("temporadas").let { t ->
                t.keys().asSequence().any { k -> objetos(t.getJSONArray(k)).any { e -> e.getString("id") == id } } } }
        }
        if (!existe) return enviar(ex, 404, "text/plain", "")
        val pacote = ByteArray(188).also { it[0] = 0x47; it[1] = 0x1F; it[2] = 0xFF.toByte(); it[3] = 0x10 }
        ex.responseHeaders.add("Content-Type", "video/mp2t")
        // A real server keeps a live stream flowing until the client disconnects, but here every
        // stream is a fixed 12,032 bytes (64 packets of 188) and then closes; the extension after
        // the id is dropped, so a .m3u8 request also gets raw MPEG-TS instead of an HLS playlist.
        ex.sendResponseHeaders(200, 188L * 64)
        ex.responseBody.use { o -> repeat(64) { o.write(pacote) } }
    }

    private fun json(ex: HttpExchange, corpo: Any) = enviar(ex, 200, "application/json", corpo.toString())

    private fun enviar(ex: HttpExchange, codigo: Int, tipo: String, corpo: String) {
        val bytes = corpo.toByteArray()
        ex.responseHeaders.add("Content-Type", tipo)
        ex.sendResponseHeaders(codigo, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun parametros(q: String?): Map<String, String> = q.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private val dia = SimpleDateFormat("yyyy-MM-dd", Locale.US).also { it.timeZone = fuso }
    private val hora = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).also { it.timeZone = fuso }

    private fun objetos(arr: JSONArray) = (0 until arr.length()).map { arr.getJSONObject(it) }
}

/** Sobe o servidor com o catálogo de exemplo (`stubs/xtream/catalogo.json`) e mostra o endereço. */
fun main(args: Array<String>) {
    val servidor = ServidorXtream(File(args.getOrNull(0) ?: "stubs/xtream/catalogo.json"))
    val porta = servidor.iniciar(args.getOrNull(1)?.toIntOrNull() ?: 0)
    println("Servidor Xtream de teste em http://127.0.0.1:$porta (conta demo / demo123)")
}
