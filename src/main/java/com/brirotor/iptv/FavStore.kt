/*
 * Keeps favourite items in an observable list and stores them as one JSON array string in
 * SharedPreferences, under a key that follows the active profile. Switching profile changes the
 * key first and then reloads the list from storage. Each change to the list rewrites the whole
 * array under the current key. An entry is identified by the pair of kind and id.
 */
package com.brirotor.iptv

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brirotor.iptv.conta.EspacoPerfil
import org.json.JSONArray
import org.json.JSONObject

object FavStore {
    /**
     * Compose snapshot state, so UI that reads it recomposes when entries are added or removed.
     */
    val items = mutableStateListOf<Item>()
    // A chave acompanha o perfil ativo -> cada perfil tem sua lista. Sessao sem perfil -> chave base.
    private const val PREFS_NAME = "conecta_play"
    private const val FAVORITOS_KEY = "favoritos"
    /**
     * Starts as the base key, so until usarPerfil runs, reads and writes use the list for a
     * session without a profile.
     */
    private var chave = FAVORITOS_KEY

    fun usarPerfil(ctx: Context, perfilId: String) {
        // The key must change before init, because init loads whatever chave holds at that moment.
        chave = EspacoPerfil.chave(FAVORITOS_KEY, perfilId)
        init(ctx)
    }

    fun init(ctx: Context) {
        // Cleared first so lists from two profiles never mix; if parsing fails partway, the
        // entries read before the failure stay in the list.
        items.clear()
        val sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A key that was never written yields an empty array, so a new profile starts with no
        // favourites.
        val json = sp.getString(chave, "[]") ?: "[]"
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Empty strings written for null fields are turned back into null here; a missing
                // kind becomes LIVE.
                items.add(
                    Item(
                        id = o.optString("id"),
                        name = o.optString("name"),
                        logo = o.optString("logo").takeIf { it.isNotEmpty() },
                        group = o.optString("group").takeIf { it.isNotEmpty() },
                        kind = Kind.valueOf(o.optString("kind", "LIVE")),
                        url = o.optString("url").takeIf { it.isNotEmpty() },
                        seriesId = o.optString("seriesId").takeIf { it.isNotEmpty() }
                    )
                )
            }
        } catch (e: Exception) {}
    }

    /**
     * Matches on kind plus id, so the same id under LIVE and another kind counts as two
     * favourites.
     */
    fun isFav(it: Item): Boolean = items.any { f -> f.kind == it.kind && f.id == it.id }

    fun toggle(ctx: Context, it: Item) {
        // removeAll drops every entry with that key, duplicates included.
        if (isFav(it)) items.removeAll { f -> f.kind == it.kind && f.id == it.id } else items.add(it)
        val arr = JSONArray()
        items.forEach { i ->
            arr.put(JSONObject().apply {
                put("id", i.id); put("name", i.name); put("logo", i.logo.orEmpty()); put("group", i.group.orEmpty())
                put("kind", i.kind.name); put("url", i.url.orEmpty()); put("seriesId", i.seriesId.orEmpty())
            })
        }
        // apply writes in the background; the in-memory list is already updated.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(chave, arr.toString()).apply()
    }

    /**
     * filter returns a new list, not a live view of items.
     */
    fun ofKind(kind: Kind) = items.filter { it.kind == kind }

    // Remove todos os favoritos do tipo dado e persiste a lista restante.
    fun clearKind(ctx: Context, kind: Kind) {
        items.removeAll { it.kind == kind }
        val arr = JSONArray()
        items.forEach { i ->
            arr.put(JSONObject().apply {
                // Field names must match the ones init reads back.
                put("id", i.id); put("name", i.name); put("logo", i.logo.orEmpty()); put("group", i.group.orEmpty())
                put("kind", i.kind.name); put("url", i.url.orEmpty()); put("seriesId", i.seriesId.orEmpty())
            })
        }
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(chave, arr.toString()).apply()
    }
}
