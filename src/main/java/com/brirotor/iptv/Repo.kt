/*
 * Fetches the catalog over HTTP with one shared OkHttp client and turns JSON or M3U text into
 * Item, Cat, Meta, SeriesData and Epg values. Every API call goes through api, which builds the
 * player_api.php query from the profile's host and credentials and downloads it with baixar. List
 * replies pass through lista and objetos, so non-array bodies read as empty. Playback urls are
 * built locally by endereco rather than read from replies. Some calls also write live categories,
 * per-category channels and genres into Cache.
 */
package com.brirotor.iptv

import android.util.Base64
import com.brirotor.iptv.conexao.AgenteHttp
import com.brirotor.iptv.dados.CatalogoFutebol
import com.brirotor.iptv.dados.EpgXtream
import com.brirotor.iptv.distribuicao.TabelasMarca
import com.brirotor.iptv.rede.DnsEkko
import java.io.IOException
import java.net.URLEncoder
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente do catálogo: a API Xtream (player_api.php) do servidor do perfil e as playlists M3U.
 * As chamadas bloqueiam: quem chama as roda fora da thread principal (IO).
 * Falhas de rede e respostas fora de 2xx viram [IOException] para quem chamou.
 */
object Repo {

    /**
     * One client serves every request: DNS resolution goes through DnsEkko, with a 15 second
     * connect timeout and a 30 second read timeout.
     */
    private val cliente = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Corpo de um GET; fora de 2xx é erro. */
    private fun baixar(url: String): String {
        val req = Request.Builder().url(url).header("User-Agent", AgenteHttp.XTREAM).build()
        cliente.newCall(req).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            // use closes the response on both the throw and the return path; a missing body
            // becomes an empty string, which lista later reads as an empty array.
            return r.body?.string().orEmpty()
        }
    }

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * Whitespace and trailing slashes are trimmed, so paths join with exactly one slash; a host
     * ending in "//" loses both slashes.
     */
    private fun base(p: Profile) = p.host.trim().trimEnd('/')

    /** player_api.php com a [acao] e os parâmetros extras. */
    private fun api(p: Profile, acao: String, vararg extras: Pair<String, String>): String =
        baixar("${base(p)}/player_api.php?username=${enc(p.user)}&password=${enc(p.pass)}&action=$acao" +
            extras.joinToString("") { "&${it.first}=${enc(it.second)}" })

    /** Lista JSON; o Xtream responde `{}` ou vazio quando não há nada. */
    private fun lista(corpo: String): JSONArray =
        if (corpo.trimStart().startsWith("[")) JSONArray(corpo) else JSONArray()

    /**
     * Entries that are not JSON objects are skipped, so a mixed array yields only its objects.
     */
    private fun objetos(arr: JSONArray): List<JSONObject> =
        (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

    /** Texto de um campo; ausente, null ou vazio → null. */
    private fun JSONObject.texto(k: String): String? =
        if (isNull(k)) null else optString(k).trim().takeIf { it.isNotEmpty() }

    private val Kind.rota get() = when (this) { Kind.LIVE -> "live"; Kind.MOVIE -> "movie"; Kind.SERIES -> "series" }

    /** Endereço de reprodução: `{host}/live|movie|series/{user}/{pass}/{id}.{ext}`. */
    private fun endereco(p: Profile, kind: Kind, id: String, ext: String) =
        "${base(p)}/${kind.rota}/${p.user}/${p.pass}/$id.$ext"

    /** Extensão do ao vivo, conforme [AppPrefs.streamFormat] ("default" é o TS). */
    private fun extensaoAoVivo(): String = AppPrefs.streamFormat.takeUnless { it == "default" || it.isBlank() } ?: "ts"

    /**
     * Entries without a category_id are dropped, and a missing name falls back to the id, so every
     * Cat has a non-empty label.
     */
    fun categories(p: Profile, kind: Kind): List<Cat> {
        val acao = when (kind) {
            Kind.LIVE -> "get_live_categories"; Kind.MOVIE -> "get_vod_categories"; Kind.SERIES -> "get_series_categories"
        }
        return objetos(lista(api(p, acao))).mapNotNull { o ->
            val id = o.texto("category_id") ?: return@mapNotNull null
            Cat(id, o.texto("category_name") ?: id)
        }
    }

    /**
     * The public loaders all delegate to itens; a null category id sends no category_id parameter,
     * so the server returns the whole kind.
     */
    fun all(p: Profile, kind: Kind): List<Item> = itens(p, kind, null)

    fun byCategory(p: Profile, kind: Kind, catId: String): List<Item> = itens(p, kind, catId)

    fun movies(p: Profile): List<Item> = itens(p, Kind.MOVIE, null)

    fun series(p: Profile): List<Item> = itens(p, Kind.SERIES, null)

    private fun itens(p: Profile, kind: Kind, catId: String?): List<Item> {
        val acao = when (kind) {
            Kind.LIVE -> "get_live_streams"; Kind.MOVIE -> "get_vod_streams"; Kind.SERIES -> "get_series"
        }
        val extras = if (catId != null) arrayOf("category_id" to catId) else emptyArray()
        // Entries that item rejects, such as those missing their id, are dropped.
        var lista = objetos(lista(api(p, acao, *extras))).mapNotNull { o -> item(p, kind, o) }
        if (kind == Kind.LIVE) {
            // Canais levam o nome da sua categoria como grupo, como o group-title do M3U: o Ao Vivo conta por ele.
            val nomes = Cache.cats.getOrPut(Kind.LIVE) { categories(p, Kind.LIVE) }.associate { it.id to it.name }
            // Names come from the live category cache, which is filled from the server on first
            // use. A channel uses its own categoriaId, falling back to the requested catId; for
            // example, categoriaId "7" cached as "Esportes" gets the group "Esportes", and an
            // unknown id leaves the item unchanged.
            lista = lista.map { i -> nomes[i.categoriaId ?: catId]?.let { i.copy(group = it) } ?: i }
        }
        // Itens adultos chegam sem grupo: o nome da categoria adulta em cache vira o grupo.
        return AdultGate.comGrupoAdulto(lista, Cache.cats[kind].orEmpty(), catId)
    }

    /**
     * Returns null when the kind's id field is missing. A series gets no playback url and carries
     * its own id as seriesId, because its episode urls are built later by seriesInfo. The name
     * falls back from name to title to an empty string.
     */
    private fun item(p: Profile, kind: Kind, o: JSONObject): Item? {
        val nome = o.texto("name") ?: o.texto("title") ?: ""
        val categoria = o.texto("category_id")
        val adicionado = o.texto("added")?.toLongOrNull()
        return when (kind) {
            Kind.SERIES -> {
                val id = o.texto("series_id") ?: return null
                Item(id, nome, o.texto("cover"), null, kind, null, seriesId = id,
                    atualizadoEm = o.texto("last_modified")?.toLongOrNull(), categoriaId = categoria)
            }
            else -> {
                val id = o.texto("stream_id") ?: return null
                // Live channels take their extension from the stream format preference; movies use
                // the reply's container_extension, or mp4 when it is absent.
                val ext = if (kind == Kind.LIVE) extensaoAoVivo() else o.texto("container_extension") ?: "mp4"
                Item(id, nome, o.texto("stream_icon"), null, kind, endereco(p, kind, id, ext),
                    adicionadoEm = adicionado, categoriaId = categoria)
            }
        }
    }

    /**
     * Canais das categorias de jogos ([CatalogoFutebol.ehCategoriaDeJogos]), futebol primeiro;
     * categorias e canais vêm do [Cache] e, na falta, do servidor (e ficam nele).
     */
    fun jogosDoDia(p: Profile): List<Item> {
        // Both levels use getOrPut, so the first call fetches the live categories and each game
        // category's channels, and later calls read them from Cache. Because sortedWith is stable,
        // categories of equal rank keep the server's order.
        val cats = Cache.cats.getOrPut(Kind.LIVE) { categories(p, Kind.LIVE) }
        return cats.filter { CatalogoFutebol.ehCategoriaDeJogos(it.name) }
            .sortedWith(OrdemFutebolPrimeiro())
            .flatMap { c -> Cache.content.getOrPut(Cache.key(Kind.LIVE, c.id)) { byCategory(p, Kind.LIVE, c.id) } }
    }

    /** Ficha de um filme (`get_vod_info`). */
    fun vodMeta(p: Profile, vodId: String): Meta {
        // The body is parsed as a JSON object, so a non-object reply throws, and a missing info
        // block leaves every info-derived field null. The year falls back to the first four
        // characters of releasedate, and the genre is also stored in Cache.generoFilme under this
        // id.
        val o = JSONObject(api(p, "get_vod_info", "vod_id" to vodId))
        val info = o.optJSONObject("info") ?: JSONObject()
        return Meta(
            plot = info.texto("plot") ?: info.texto("description"),
            genero = info.texto("genre")?.also { Cache.generoFilme[vodId] = it },
            avaliacao = info.texto("rating"),
            ano = info.texto("year") ?: info.texto("releasedate")?.take(4),
            duracao = info.texto("duration") ?: info.texto("duration_secs"),
            elenco = info.texto("cast") ?: info.texto("actors"),
            adicionado = o.optJSONObject("movie_data")?.texto("added"),
            tmdbId = info.texto("tmdb_id")?.toIntOrNull(),
        )
    }

    /** Ficha e temporadas de uma série (`get_series_info`), temporadas em ordem numérica. */
    fun seriesInfo(p: Profile, seriesId: String): SeriesData {
        val o = JSONObject(api(p, "get_series_info", "series_id" to seriesId))
        val info = o.optJSONObject("info") ?: JSONObject()
        val eps = o.optJSONObject("episodes") ?: JSONObject()
        // Each key of the episodes object is one season; the keys are sorted as integers through
        // OrdemNumericaTemporadas.
        val chaves = eps.keys().asSequence().toList().sortedWith(OrdemNumericaTemporadas())
        val temporadas = chaves.map { t ->
            t to objetos(eps.optJSONArray(t) ?: JSONArray()).mapNotNull { e ->
                val id = e.texto("id") ?: return@mapNotNull null
                // A missing episode_num becomes empty, so season "2" with num "5" gets the label
                // "T2 E5", and with no num it gets "T2 E". Episodes without an id are dropped, and
                // their urls use the series route with the episode id.
                val num = e.texto("episode_num").orEmpty()
                Episode(
                    id = id,
                    title = e.texto("title") ?: "",
                    url = endereco(p, Kind.SERIES, id, e.texto("container_extension") ?: "mp4"),
                    image = e.optJSONObject("info")?.texto("movie_image"),
                    label = "T$t E$num",
                    season = t,
                    num = num,
                    adicionadoEm = e.texto("added")?.toLongOrNull(),
                )
            }
        }
        // A run time of "45" becomes "45 min/ep". The season count includes keys that have no
        // episodes, and the genre is also cached in Cache.generoSerie.
        val meta = Meta(
            plot = info.texto("plot"),
            genero = info.texto("genre")?.also { Cache.generoSerie[seriesId] = it },
            avaliacao = info.texto("rating"),
            ano = info.texto("year") ?: (info.texto("releaseDate") ?: info.texto("release_date"))?.take(4),
            duracao = info.texto("episode_run_time")?.let { "$it min/ep" },
            elenco = info.texto("cast"),
            temporadas = temporadas.size,
            tmdbId = info.texto("tmdb")?.toIntOrNull(),
        )
        return SeriesData(meta, temporadas)
    }

    /** Programação completa do canal (`get_simple_data_table`). */
    fun fullEpg(p: Profile, canalId: String): List<Epg> =
        EpgXtream.ler(listagem(api(p, "get_simple_data_table", "stream_id" to canalId)), DecodificarEpgCompleto(this))

    /** Programação curta do canal (`get_short_epg`): o agora e os próximos. */
    fun shortEpg(p: Profile, canalId: String): List<Epg> =
        EpgXtream.ler(listagem(api(p, "get_short_epg", "stream_id" to canalId)), DecodificarEpgCurto(this))

    /**
     * An object body yields its epg_listings array, or an empty array when that field is absent;
     * any other body goes through lista.
     */
    private fun listagem(corpo: String): JSONArray =
        if (corpo.trimStart().startsWith("{")) JSONObject(corpo).optJSONArray("epg_listings") ?: JSONArray()
        else lista(corpo)

    /** Os textos do EPG vêm em base64 (codificação do protocolo). */
    fun b64(s: String): String = String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)

    /** Logo de reserva pelo nome do canal ([TabelasMarca.logosCanais]); o primeiro padrão que casa vence. */
    fun logoFallback(name: String): String? {
        // NFD splits accented letters into a base letter plus combining marks, which ACENTOS
        // strips, so "Ação" is matched as "acao".
        val n = Normalizer.normalize(name, Normalizer.Form.NFD).replace(ACENTOS, "").lowercase()
        // Patterns are tried in table order with containsMatchIn, so a pattern can match anywhere
        // in the name; no match gives null.
        val caminho = logos.firstOrNull { it.first.containsMatchIn(n) }?.second ?: return null
        return TabelasMarca.BASE_LOGOS + caminho + ".png"
    }

    private val ACENTOS = "\\p{M}+".toRegex()
    /**
     * Compiled once, on the first call to logoFallback.
     */
    private val logos by lazy { TabelasMarca.logosCanais.map { Regex(it.first) to it.second } }

    /** Playlist M3U: cada `#EXTINF` (tvg-logo, group-title, nome após a vírgula) e o endereço seguinte. */
    fun m3u(url: String): List<Item> {
        val itens = ArrayList<Item>()
        // Counts how often each url has appeared, so repeated entries still get unique ids.
        val vistos = HashMap<String, Int>()
        var extinf: String? = null
        // Lines are trimmed first, so indentation or CR line endings do not defeat the prefix
        // checks.
        for (linha in baixar(url).lineSequence().map { it.trim() }) {
            when {
                // A later #EXTINF replaces an earlier one still waiting for its url; other # lines
                // and blank lines are skipped, and a url with no header before it is ignored.
                linha.startsWith("#EXTINF", ignoreCase = true) -> extinf = linha
                linha.isEmpty() || linha.startsWith("#") -> Unit
                extinf != null -> {
                    val cab = extinf
                    // The kind comes from the url path: "/movie/" is checked before "/series/",
                    // and anything else is live.
                    val kind = when {
                        "/movie/" in linha -> Kind.MOVIE
                        "/series/" in linha -> Kind.SERIES
                        else -> Kind.LIVE
                    }
                    val repeticao = vistos.getOrDefault(linha, 0)
                    vistos[linha] = repeticao + 1
                    // The first occurrence uses the url itself as the id; repeats get a suffix, so
                    // the third copy of a url gets the id url#2.
                    val id = if (repeticao == 0) linha else "$linha#$repeticao"
                    // The name is the text after the header's last comma; the logo and group come
                    // from its quoted attributes.
                    itens += Item(id, cab.substringAfterLast(',').trim(), atributo(cab, "tvg-logo"),
                        atributo(cab, "group-title"), kind, linha)
                    // Cleared so that each header names only one url.
                    extinf = null
                }
            }
        }
        return itens
    }

    /**
     * Builds the pattern from nome and takes the first quoted value; a missing or blank value
     * gives null.
     */
    private fun atributo(linha: String, nome: String): String? =
        Regex("$nome=\"([^\"]*)\"").find(linha)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
}
