package com.brirotor.iptv

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import org.json.JSONArray

/** Preferências simples persistidas em SharedPreferences. */
object AppPrefs {
    private const val P = "conecta_play"

    /** Formato de stream; padrão "default". */
    var streamFormat by mutableStateOf("default")
    var useTmdb by mutableStateOf(true)
    var showGames by mutableStateOf(true)
    /** Player usado nos canais ao vivo; padrão "native". */
    var channelPlayer by mutableStateOf("native")
    /** Player usado em filmes/séries; padrão "native". */
    var vodPlayer by mutableStateOf("native")

    /** Idioma da interface; padrão "pt". */
    var lang by mutableStateOf("pt")

    /**
     * Categorias ocultadas na navegação, com a chave "TIPO:idCategoria" (nome do [Kind] + id), para
     * que o mesmo id em tipos diferentes seja tratado à parte.
     */
    val hiddenCats: SnapshotStateList<String> = mutableStateListOf()

    fun load(ctx: Context) {
        val sp = ctx.getSharedPreferences(P, Context.MODE_PRIVATE)
        streamFormat = sp.getString("stream_format", "default") ?: "default"
        useTmdb = sp.getBoolean("use_tmdb", true)
        showGames = sp.getBoolean("show_games", true)
        channelPlayer = sp.getString("ch_player", "native") ?: "native"
        vodPlayer = sp.getString("vod_player", "native") ?: "native"
        lang = sp.getString("lang", "pt") ?: "pt"
        // The list is cleared first so repeated loads do not duplicate entries.
        hiddenCats.clear()
        try {
            // Values are stored as a JSON array string because SharedPreferences has no ordered
            // string list.
            val j = JSONArray(sp.getString("hidden_cats", "[]") ?: "[]")
            for (i in 0 until j.length()) hiddenCats.add(j.getString(i))
        } catch (_: Exception) { /* JSON inválido: fica com o que foi lido até aqui */ }
    }

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(P, Context.MODE_PRIVATE)

    /**
     * The state field is set before the write, so the UI updates even though apply() persists in
     * the background.
     */
    fun setStreamFormat(ctx: Context, v: String) { streamFormat = v; sp(ctx).edit().putString("stream_format", v).apply() }
    fun setUseTmdb(ctx: Context, v: Boolean) { useTmdb = v; sp(ctx).edit().putBoolean("use_tmdb", v).apply() }
    fun setShowGames(ctx: Context, v: Boolean) { showGames = v; sp(ctx).edit().putBoolean("show_games", v).apply() }
    fun setChannelPlayer(ctx: Context, v: String) { channelPlayer = v; sp(ctx).edit().putString("ch_player", v).apply() }
    fun setVodPlayer(ctx: Context, v: String) { vodPlayer = v; sp(ctx).edit().putString("vod_player", v).apply() }
    fun setLang(ctx: Context, v: String) { lang = v; sp(ctx).edit().putString("lang", v).apply() }

    /**
     * The key format must match toggleHidden; "LIVE:5" and "VOD:5" are distinct entries.
     */
    fun isHidden(kind: Kind, catId: String): Boolean = "${kind.name}:$catId" in hiddenCats

    /** Alterna a categoria e grava no ato. */
    fun toggleHidden(ctx: Context, kind: Kind, catId: String) {
        val k = "${kind.name}:$catId"
        if (k in hiddenCats) hiddenCats.remove(k) else hiddenCats.add(k)
        // The whole list is rewritten on every toggle, so the stored copy always mirrors
        // hiddenCats.
        sp(ctx).edit().putString("hidden_cats", JSONArray(hiddenCats).toString()).apply()
    }
}
