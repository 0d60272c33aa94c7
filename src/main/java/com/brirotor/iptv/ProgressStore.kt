/*
 * Keeps each profile's "continue watching" list in a Compose snapshot list and mirrors it as a
 * JSON array in SharedPreferences, under a key held in chave. usarPerfil swaps that key and
 * reloads through init. save, clearKind and clearAll change the in-memory list first, then rewrite
 * the whole array, so memory and storage hold the same entries. items starts empty until init or
 * usarPerfil runs.
 */
package com.brirotor.iptv

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brirotor.iptv.conta.EspacoPerfil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Guarda em qual ponto o usuário parou cada filme/episódio
 * ("Continuar assistindo"). JSON na SharedPreferences.
 */
object ProgressStore {
    // Cada perfil tem o SEU progresso ("continue assistindo" não se mistura).
    private var chave = "progresso"

    /** Troca para a lista do perfil e recarrega os itens dela. */
    fun usarPerfil(ctx: Context, perfilId: String) {
        // The key comes from the profile id, so each profile reads and writes its own entry. Later
        // saves and clears go to whichever key chave holds when they are called.
        chave = EspacoPerfil.chave("progresso", perfilId)
        init(ctx)
    }

    private const val PREFS_NAME = "conecta_play"
    private const val PROGRESS_KEY = "progresso"
    val items = mutableStateListOf<Watch>()

    fun init(ctx: Context) {
        // Clearing first stops entries from the previous profile surviving a switch. If a bad
        // element makes parsing throw, for example an unknown kind name, the entries read before
        // it are kept and the rest are dropped.
        items.clear()
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as "[]", which gives an empty list.
        val raw = prefs.getString(chave, "[]") ?: "[]"
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                items.add(
                    Watch(
                        item = Item(
                            id = o.optString("id"),
                            name = o.optString("name"),
                            logo = o.optString("logo").ifEmpty { null },
                            group = o.optString("group").ifEmpty { null },
                            kind = Kind.valueOf(o.optString("kind", "MOVIE")),
                            url = o.optString("url").ifEmpty { null },
                            seriesId = o.optString("seriesId").ifEmpty { null }
                        ),
                        position = o.optLong("position"),
                        duration = o.optLong("duration"),
                        updated = o.optLong("updated")
                    )
                )
            }
        } catch (_: Exception) {}
    }

    /**
     * Lookup is by URL only, so a null or unknown URL returns 0 and playback starts from the
     * beginning.
     */
    fun positionFor(url: String?): Long =
        if (url == null) 0L
        else items.firstOrNull { it.item.url == url }?.position ?: 0L

    fun save(ctx: Context, item: Item, position: Long, duration: Long) {
        // Live channels and items without a URL are never recorded, and the list and storage stay
        // untouched.
        if (item.kind == Kind.LIVE || item.url == null) return
        // Any older entry for this URL is dropped first. A re-save then moves the item to the
        // front, and a finished item simply disappears.
        items.removeAll { it.item.url == item.url }
        // Example: with duration 3_600_000 and position 3_560_000, the position is past 3_540_000,
        // so the item counts as finished and is not re-added. A duration of 0 never counts as
        // finished.
        val finished = duration > 0 && position > duration - 60_000 // falta menos de 1 min → conta como visto
        if (position > 60_000 && !finished) { // só guarda se passou de 1 min e não terminou
            items.add(0, Watch(item, position, duration, System.currentTimeMillis()))
        }
        // Mantém só os 30 mais recentes.
        while (items.size > 30) items.removeAt(items.size - 1)

        // Null fields are written as "", which init turns back into null through ifEmpty.
        val arr = JSONArray()
        items.forEach { w ->
            arr.put(JSONObject().apply {
                put("id", w.item.id)
                put("name", w.item.name)
                put("logo", w.item.logo ?: "")
                put("group", w.item.group ?: "")
                put("kind", w.item.kind.name)
                put("url", w.item.url ?: "")
                put("seriesId", w.item.seriesId ?: "")
                put("position", w.position)
                put("duration", w.duration)
                put("updated", w.updated)
            })
        }
        // apply() commits the write in the background, and the in-memory list already reflects it.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(chave, arr.toString()).apply()
    }

    /** Os assistidos de um tipo (filmes ou séries), mais recentes primeiro. */
    fun recent(kind: Kind): List<Item> = items
        .filter { it.item.kind == kind }
        .sortedByDescending { it.updated }
        .map { it.item }

    /** Apaga todo o histórico de um tipo (filmes ou séries separados). */
    fun clearKind(ctx: Context, kind: Kind) {
        items.removeAll { it.item.kind == kind }
        persistAll(ctx)
    }

    fun clearAll(ctx: Context) {
        items.clear()
        persistAll(ctx)
    }

    /**
     * Uses the same field layout as save, so init reads lists written by either method.
     */
    private fun persistAll(ctx: Context) {
        val arr = JSONArray()
        items.forEach { w ->
            arr.put(JSONObject().apply {
                put("id", w.item.id); put("name", w.item.name)
                put("logo", w.item.logo ?: ""); put("group", w.item.group ?: "")
                put("kind", w.item.kind.name); put("url", w.item.url ?: "")
                put("seriesId", w.item.seriesId ?: "")
                put("position", w.position); put("duration", w.duration)
                put("updated", w.updated)
            })
        }
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(chave, arr.toString()).apply()
    }
}
