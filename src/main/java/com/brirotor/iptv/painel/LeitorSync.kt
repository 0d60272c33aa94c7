package com.brirotor.iptv.painel

import org.json.JSONArray
import org.json.JSONObject

/**
 * Contrato do SYNC, lado app. Leitura tolerante por item: o que vier
 * malformado é pulado ou vira null/""/0, sem derrubar o resto. Aqui a checagem
 * é só a de FORMATO. O que o servidor recusar volta em `recusados`.
 */
object LeitorSync {

    /** Versão do contrato que este app sabe falar. */
    const val CONTRATO = 1

    /**
     * IDs allow 1 to 40 letters, digits, underscores or hyphens, so "ep_12" passes and "ep 12"
     * fails.
     */
    private val ID = Regex("^[A-Za-z0-9_-]{1,40}$")
    /**
     * File names need exactly one dot and a 1 to 5 character extension, so "ep01.mkv" passes and
     * "a.b.mp4" fails.
     */
    private val ARQ = Regex("^[A-Za-z0-9_-]{1,40}\\.[A-Za-z0-9]{1,5}$")

    /** Lê só a versão do contrato do body; JSON inválido → 0. */
    fun contrato(json: String): Int = try { JSONObject(json).optInt("contrato", 0) } catch (e: Exception) { 0 }

    // ---- entrada -------------------------------------------------------------
    fun puxar(json: String): RespostaPuxar {
        // Only a syntactically broken body throws; every per-item problem is absorbed further
        // down.
        val o = JSONObject(json)
        return RespostaPuxar(
            agora = o.optLong("agora"),
            cursor = o.str("cursor") ?: "",
            mais = o.optBoolean("mais"),
            perfis = perfis(o.optJSONArray("perfis")),
            itens = itens(o.optJSONArray("itens")),
            existe = o.optBoolean("existe", true),
            completo = o.optBoolean("completo", false)
        )
    }

    fun enviar(json: String): RespostaEnviar {
        val o = JSONObject(json)
        val rec = o.optJSONArray("recusados")
        val recusados = buildList {
            for (i in 0 until (rec?.length() ?: 0)) {
                val r = rec?.optJSONObject(i) ?: continue
                // A refusal keeps chave and para as null when absent, while perfil and motivo fall
                // back to "".
                add(Recusado(r.str("perfil") ?: "", r.str("chave"), r.str("motivo") ?: "", r.str("para")))
            }
        }
        return RespostaEnviar(
            agora = o.optLong("agora"),
            perfis = perfis(o.optJSONArray("perfis")),
            itens = itens(o.optJSONArray("itens")),
            recusados = recusados,
            existe = o.optBoolean("existe", true)
        )
    }

    // ---- montagem (saída) ----------------------------------------------------
    fun lote(l: LoteSync): String = JSONObject().apply {
        put("conta", l.conta)
        // anterior is omitted entirely when null rather than sent as JSON null.
        l.anterior?.let { put("anterior", it) }
        put("perfis", JSONArray().also { a -> l.perfis.forEach { a.put(json(it)) } })
        put("itens", JSONArray().also { a -> l.itens.forEach { a.put(json(it)) } })
    }.toString()

    fun json(p: PerfilRemoto): JSONObject = JSONObject()
        .put("id", p.id).put("nome", p.nome).put("icone", p.icone).put("em", p.em).put("apagado", p.apagado)

    /**
     * Tombstones send valor as an explicit JSON null so the key is still present.
     */
    fun json(i: ItemRemoto): JSONObject = JSONObject()
        .put("perfil", i.perfil).put("chave", i.chave)
        .put("valor", i.valor?.let { json(it) } ?: JSONObject.NULL)
        .put("em", i.em).put("apagado", i.apagado)

    fun json(v: ValorItem): JSONObject = JSONObject().apply {
        put("nome", v.nome)
        v.logo?.let { put("logo", it) }
        v.grupo?.let { put("grupo", it) }
        v.serie?.let { put("serie", it) }
        v.arq?.let { put("arq", it) }
        // Zero counts as unset, so a position of exactly 0 is never sent and reads back as 0
        // through optLong.
        if (v.pos != 0L) put("pos", v.pos)
        if (v.dur != 0L) put("dur", v.dur)
        if (v.quando != 0L) put("quando", v.quando)
        if (v.fim) put("fim", true)
    }

    // ---- leitura por item (tolerante) ----------------------------------------
    fun valor(o: JSONObject?): ValorItem? {
        if (o == null) return null
        return ValorItem(
            // nome e grupo são cortados; logo acima de 500 vira null.
            nome = o.str("nome").orEmpty().take(200),
            logo = o.str("logo")?.takeIf { it.length <= 500 },
            grupo = o.str("grupo")?.take(100),
            // serie/arq só passam se baterem com o formato; senão viram
            // null (os campos são opcionais — não derrubam o item).
            serie = o.str("serie")?.takeIf { it.matches(ID) },
            arq = o.str("arq")?.takeIf { it.matches(ARQ) },
            pos = o.optLong("pos").coerceAtLeast(0L),
            dur = o.optLong("dur").coerceAtLeast(0L),
            quando = o.optLong("quando").coerceAtLeast(0L),
            fim = o.optBoolean("fim")
        )
    }

    /**
     * Profiles without a non-empty id are dropped; the other fields default to "", 0 or false.
     */
    private fun perfis(a: JSONArray?): List<PerfilRemoto> = buildList {
        for (i in 0 until (a?.length() ?: 0)) {
            val o = a?.optJSONObject(i) ?: continue
            val id = o.str("id") ?: continue
            add(PerfilRemoto(id, o.str("nome") ?: "", o.optInt("icone"), o.optLong("em"), o.optBoolean("apagado")))
        }
    }

    private fun itens(a: JSONArray?): List<ItemRemoto> = buildList {
        for (i in 0 until (a?.length() ?: 0)) {
            val o = a?.optJSONObject(i) ?: continue
            val perfil = o.str("perfil") ?: continue
            val chave = o.str("chave") ?: continue
            val apagado = o.optBoolean("apagado")
            // tombstone não tem valor; senão o item precisa de um valor
            // legível → do contrário é pulado inteiro.
            val v = if (apagado) null else (valor(o.optJSONObject("valor")) ?: continue)
            add(ItemRemoto(perfil, chave, v, o.optLong("em"), apagado))
        }
    }

    /**
     * Absent, JSON null and empty strings all become null, so callers never see "".
     */
    private fun JSONObject.str(k: String): String? =
        if (has(k) && !isNull(k)) optString(k).takeIf { it.isNotEmpty() } else null
}
