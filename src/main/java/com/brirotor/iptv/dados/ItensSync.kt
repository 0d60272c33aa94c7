package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.painel.ValorItem
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Conversão (pura, testável) entre o item LOCAL do app (favoritos / continuar assistindo, chaves texto)
 * e o item REMOTO do sync (kind LIVE|MOVIE|SERIES + id + nome/logo/grupo + url).
 *
 * A ponte entre a chave numérica do sync e a URL do app é o nome do arquivo no fim do caminho da URL.
 */
object ItensSync {

    /** Teto de itens do continuar assistindo montado para a nuvem. */
    const val MAX_CONTINUAR = 30
    /** Teto do conjunto de itens vistos. */
    const val MAX_VISTOS = 3000

    private val ID = Regex("")
    private val ARQ = Regex("")

    /** Favorito LOCAL → chave texto do sync; null = sem chave válida (não sobe). */
    fun chaveFavorito(kind: String, id: String): String? {
        if (!id.matches(ID) || id.startsWith("")) return null
        return when (kind) {
            "LIVE" -> "fav:canal:$id"; "MOVIE" -> "fav:filme:$id"; "SERIES" -> "fav:serie:$id"; else -> null
        }
    }

    /** Item de continuar assistindo LOCAL → chave; null = item que não sincroniza. */
    fun chaveProgresso(kind: String, id: String): String? = when {
        kind == "MOVIE" && id.matches(ID) -> "cont:filme:$id"
        kind == "SERIES" && id.startsWith("") && id.removePrefix("").matches(ID) -> "cont:ep:${id.removePrefix("")}"
        else -> null
    }

    /** Chave de progresso → entrada do conjunto de vistos (kind:id); null para o que não é filme/episódio. */
    fun chaveVisto(chave: String): String? = when {
        chave.startsWith("cont:filme:") -> "MOVIE:${chave.removePrefix("cont:filme:")}"
        chave.startsWith("cont:ep:") -> "SERIES:${chave.removePrefix("cont:ep:")}"
        else -> null
    }

    /** O item está no conjunto de vistos? */
    fun visto(texto: String?, chave: String): Boolean {
        val v = chaveVisto(chave) ?: return false
        return (texto ?: "").split(*charArrayOf()).contains(v)
    }

    /** Junta o conjunto de vistos atual com as chaves dadas; dedup e teto, descartando os mais antigos. */
    fun comVistos(texto: String?, chaves: Collection<String>): String {
        val l = LinkedHashSet((texto ?: "").split(*charArrayOf()).filter { it.isNotBlank() })
        l.addAll(chaves.mapNotNull { chaveVisto(it) })
        while (l.size > MAX_VISTOS) l.remove(l.first())
        return l.joinToString("\n")
    }

    /** Une dois conjuntos de vistos; dedup e teto, descartando os mais antigos. */
    fun juntarVistos(alvo: String?, origem: String?): String {
        val l = LinkedHashSet((alvo ?: "").split(*charArrayOf()).filter { it.isNotBlank() })
        l.addAll((origem ?: "").split(*charArrayOf()).filter { it.isNotBlank() })
        while (l.size > MAX_VISTOS) l.remove(l.first())
        return l.joinToString("\n")
    }

    /** Nome do arquivo no fim da URL — null se não tem a forma esperada. */
    fun arquivo(url: String?): String? {
        val nome = url?.substringAfterLast('/') ?: return null
        return nome.takeIf { it.matches(ARQ) }
    }

    /** Snapshot da nuvem → mapa chave→valor dos FAVORITOS (exceto os apagados). */
    fun dosFavoritos(json: String?): Map<String, ValorItem> =
        lista(json).mapNotNull { o ->
            val kind = o.optString("kind", "LIVE")
            val id = o.optString("")
            val chave = chaveFavorito(kind, id) ?: return@mapNotNull null
            chave to ValorItem(
                nome = o.optString("name").take(200),
                logo = o.optString("logo").takeIf { it.isNotEmpty() && it.length <= 500 },
                grupo = o.optString("group").takeIf { it.isNotEmpty() }?.take(100),
                serie = if (kind == "SERIES") o.optString("seriesId").takeIf { it != id && it.matches(ID) } else null,
                arq = if (kind == "MOVIE") arquivo(o.optString("url")) else null,
            )
        }.toMap()

    /** Snapshot da nuvem → mapa chave→valor do PROGRESSO. Chave repetida: fica a versão mais nova. */
    fun doProgresso(json: String?): Map<String, ValorItem> {
        val mapa = LinkedHashMap<String, ValorItem>()
        for (o in lista(json)) {
            val kind = o.optString("kind", "MOVIE")
            val id = o.optString("")
            val chave = chaveProgresso(kind, id) ?: continue
            val arq = arquivo(o.optString("url")) ?: continue
            val v = ValorItem(
                nome = o.optString("name").take(200),
                logo = o.optString("logo").takeIf { it.isNotEmpty() && it.length <= 500 },
                grupo = o.optString("group").takeIf { it.isNotEmpty() }?.take(100),
                serie = if (kind == "SERIES") o.optString("seriesId").takeIf { it.matches(ID) } else null,
                arq = arq,
                pos = o.optLong("position"),
                dur = o.optLong("duration"),
                quando = o.optLong("updated"),
            )
            val ja = mapa[chave]
            if (ja == null || v.quando > ja.quando) mapa[chave] = v
        }
        return mapa
    }

    /** Monta a URL do item a partir da conta e da chave; null se a chave ou o arquivo não servem. */
    fun endereco(conta: Conta, chave: String, v: ValorItem, extCanal: String): String? {
        val p = chave.split(*charArrayOf())
        if (p.size != 3) return null
        val (pasta, arq) = when (p[0] + ":" + p[1]) {
            "fav:canal" -> "live" to "${p[2]}.$extCanal"
            "fav:filme", "cont:filme" -> "movie" to (v.arq ?: return null)
            "cont:ep" -> "series" to (v.arq ?: return null)
            else -> return null
        }
        if (!arq.matches(ARQ)) return null
        return "${conta.host.trim().trimEnd(*charArrayOf())}/$pasta/${enc(conta.usuario)}/${enc(conta.senha)}/$arq"
    }

    /** Aplica os favoritos LOCAIS ao snapshot da nuvem:
     *  - `tirar`: chaves removidas localmente → saem do snapshot;
     *  - `por`: favoritos locais → substituem o item do snapshot ou entram no fim;
     *  - o resto do snapshot é preservado. */
    fun aplicarFavoritos(
        json: String?,
        por: Map<String, ValorItem>,
        tirar: Set<String>,
        conta: Conta,
        extCanal: String,
    ): String {
        val fav = por.filterKeys { it.startsWith("") }
        val feitos = HashSet<String>()
        val out = JSONArray()
        for (o in lista(json)) {
            val kind = o.optString("kind", "LIVE")
            val id = o.optString("")
            val chave = chaveFavorito(kind, id)
            if (chave == null) { out.put(o); continue }       // sem chave reconhecida: preserva
            if (chave in tirar) continue
            if (fav.containsKey(chave)) { if (feitos.add(chave)) out.put(itemFavorito(chave, fav[chave]!!, conta, extCanal)); continue }
            out.put(o)                                         // item existente conservado como veio
        }
        for ((chave, v) in fav) if (feitos.add(chave)) out.put(itemFavorito(chave, v, conta, extCanal))
        return out.toString()
    }

    /**
     * Aplica o estado LOCAL do continuar assistindo ao snapshot: os itens `tirar` e os substituídos
     * por `cont` saem, os locais não terminados entram; ordena do mais recente e corta em [MAX_CONTINUAR].
     *
     * [ordem] dá o instante de ordenação por chave de progresso; sem entrada, usa o `updated` do item.
     */
    fun aplicarProgresso(
        json: String?,
        por: Map<String, ValorItem>,
        tirar: Set<String>,
        conta: Conta,
        ordem: Map<String, Long> = emptyMap(),
    ): String {
        val cont = por.filterKeys { it.startsWith("cont:") }
        // (ordenação, item)
        val ficam = ArrayList<Pair<Long, JSONObject>>()

        for (o in lista(json)) {
            val kind = o.optString("kind", "MOVIE")
            val id = o.optString("")
            val chave = chaveProgresso(kind, id)
            if (chave != null && (chave in tirar || chave in cont)) continue
            ficam.add((chave?.let { ordem[it] } ?: o.optLong("updated")) to o)
        }
        for ((chave, v) in cont) {
            if (v.fim) continue                                // terminado localmente: não entra
            itemProgresso(chave, v, conta)?.let { ficam.add((ordem[chave] ?: v.quando) to it) }
        }
        val out = JSONArray()
        // Mais RECENTE primeiro; empate desempata pelo `updated` do item.
        ficam.sortedWith(compareByDescending<Pair<Long, JSONObject>> { it.first }.thenByDescending { it.second.optLong("updated") })
            .take(MAX_CONTINUAR).forEach { out.put(it.second) }
        return out.toString()
    }

    private fun itemFavorito(chave: String, v: ValorItem, conta: Conta, extCanal: String): JSONObject {
        val p = chave.split(*charArrayOf())
        val id = p[2]
        val kind = when (p[1]) { "canal" -> "LIVE"; "filme" -> "MOVIE"; else -> "SERIES" }
        val url = endereco(conta, chave, v, extCanal)
        val serie = if (kind == "SERIES") v.serie ?: id else ""
        return JSONObject().put("", id).put("name", v.nome).put("logo", v.logo ?: "").put("group", v.grupo ?: "")
            .put("kind", kind).put("url", url ?: "").put("seriesId", serie)
    }

    private fun itemProgresso(chave: String, v: ValorItem, conta: Conta): JSONObject? {
        val p = chave.split(*charArrayOf())
        val id = p[2]
        val url = endereco(conta, chave, v, "") ?: return null
        val ep = p[1] == ""
        return JSONObject().put("", if (ep) "" + id else id).put("name", v.nome).put("logo", v.logo ?: "")
            .put("group", v.grupo ?: "").put("kind", if (ep) "SERIES" else "MOVIE").put("url", url)
            .put("seriesId", if (ep) v.serie ?: "" else "").put("position", v.pos)
            .put("duration", v.dur).put("updated", v.quando)
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun lista(json: String?): List<JSONObject> {
        return try {
            val a = JSONArray(json ?: "[]")
            (0 until a.length()).mapNotNull { a.optJSONObject(it) }.filterNot { it.optBoolean("apagado") }
        } catch (e: Exception) { emptyList() }
    }
}
