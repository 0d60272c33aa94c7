/*
 * Persists sync state in an Armazem as string entries: owning account, a previous value, a cursor,
 * last sync time, profile records and per-profile item records kept as JSON arrays. Profiles and
 * items are cached in memory after the first read, and every write updates the cache before
 * storage, so later reads come from the cache. Stored data that fails to parse reads as an empty
 * list or map. esquecerLocal clears profiles, their items and the cursor, leaving dono, anterior
 * and ultimaSync untouched.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.Armazem
import com.brirotor.iptv.painel.LeitorSync
import com.brirotor.iptv.painel.ValorItem

import org.json.JSONArray
import org.json.JSONObject

class DiarioSync(private val armazem: Armazem) {
    /**
     * Stored as three newline-separated fields; a value that doesn't split into exactly three
     * parts reads as null.
     */
    var dono: ContaSync?
        get() = armazem.ler(DONO)?.split('\n')?.takeIf { it.size == 3 }
            ?.let { ContaSync(it[0], it[1], it[2]) }
        set(v) = armazem.gravar(DONO, v?.let { "${it.slug}\n${it.usuario}\n${it.codigo}" })

    var anterior: String?
        get() = armazem.ler(ANTERIOR)
        set(v) = armazem.gravar(ANTERIOR, v)

    /**
     * An empty cursor is written as null, and a missing entry reads back as empty.
     */
    var cursor: String
        get() = armazem.ler(CURSOR).orEmpty()
        set(v) = armazem.gravar(CURSOR, v.ifEmpty { null })

    /**
     * Zero or negative times are written as null; missing or unparseable values read back as 0.
     */
    var ultimaSync: Long
        get() = armazem.ler(ULTIMA)?.toLongOrNull() ?: 0L
        set(v) = armazem.gravar(ULTIMA, if (v > 0) v.toString() else null)

    /**
     * Plain fields without locking; the item cache is keyed by profile id.
     */
    private var cachePerfis: List<RegistroPerfil>? = null
    private val cacheItens = HashMap<String, Map<String, RegistroItem>>()

    fun perfis(): List<RegistroPerfil> = cachePerfis ?: lerPerfis().also { cachePerfis = it }

    fun gravarPerfis(l: List<RegistroPerfil>) {
        cachePerfis = l
        armazem.gravar(PERFIS, JSONArray().apply {
            l.forEach {
                put(
                    JSONObject()
                        .put("id", it.id).put("nome", it.nome).put("icone", it.icone)
                        .put("em", it.em).put("apagado", it.apagado)
                        .put("pendente", it.pendente).put("conhecido", it.conhecido)
                )
            }
        }.toString())
    }

    /**
     * Checks storage rather than the cache, so any stored value, even an empty array, counts.
     */
    fun anotado(perfilId: String): Boolean = armazem.ler(ITENS + perfilId) != null

    fun itens(perfilId: String): Map<String, RegistroItem> =
        cacheItens[perfilId] ?: lerItens(perfilId).also { cacheItens[perfilId] = it }

    fun gravarItens(perfilId: String, m: Map<String, RegistroItem>) {
        cacheItens[perfilId] = m
        armazem.gravar(ITENS + perfilId, JSONArray().apply {
            // Only values are written, so on reading, entries are keyed again by chave; a null
            // valor becomes JSON null.
            m.values.forEach {
                put(
                    JSONObject()
                        .put("chave", it.chave)
                        .put("valor", it.valor?.let { v -> LeitorSync.json(v) } ?: JSONObject.NULL)
                        .put("em", it.em)
                        .put("apagado", it.apagado)
                        .put("pendente", it.pendente)
                )
            }
        }.toString())
    }

    fun apagarItens(perfilId: String) {
        cacheItens[perfilId] = emptyMap()
        armazem.gravar(ITENS + perfilId, null)
    }

    fun esquecerLocal() {
        // Runs before the profile cache is cleared because it iterates the current profiles.
        perfis().forEach { apagarItens(it.id) }
        cachePerfis = emptyList()
        armazem.gravar(PERFIS, null)
        cursor = ""
    }

    /**
     * Missing fields fall back to opt defaults (empty string, 0, false), then records with an
     * empty id are dropped.
     */
    private fun lerPerfis(): List<RegistroPerfil> = try {
        val arr = JSONArray(armazem.ler(PERFIS) ?: "[]")
        (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let {
                RegistroPerfil(
                    id = it.optString("id"), nome = it.optString("nome"),
                    icone = it.optInt("icone"), em = it.optLong("em"),
                    apagado = it.optBoolean("apagado"), pendente = it.optBoolean("pendente"),
                    conhecido = it.optBoolean("conhecido")
                )
            }
        }.filter { it.id.isNotEmpty() }
    } catch (e: Exception) { emptyList() }

    /**
     * Any exception while parsing discards every entry for that profile.
     */
    private fun lerItens(perfilId: String): Map<String, RegistroItem> = try {
        val arr = JSONArray(armazem.ler(ITENS + perfilId) ?: "[]")
        buildMap {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // Entries without a chave are skipped; with duplicate chave the later entry
                // replaces the earlier.
                val chave = o.optString("chave").takeIf { it.isNotEmpty() } ?: continue
                // Deleted entries keep no value; live entries without a readable value are skipped
                if (o.optBoolean("apagado")) {
                    put(chave, RegistroItem(chave, null, o.optLong("em"), true, o.optBoolean("pendente")))
                    continue
                }
                put(
                    chave,
                    RegistroItem(
                        chave, LeitorSync.valor(o.optJSONObject("valor")) ?: continue,
                        o.optLong("em"), false, o.optBoolean("pendente")
                    )
                )
            }
        }
    } catch (e: Exception) { emptyMap() }

    private companion object {
        const val DONO = "dono"
        const val ANTERIOR = "anterior"
        const val CURSOR = "cursor"
        const val ULTIMA = "ultima"
        const val PERFIS = "perfis"
        /**
         * Concatenated with the profile id, giving one storage key per profile.
         */
        const val ITENS = "itens@"
    }
}
