/*
 * Reads an account line from an Xtream-style player_api endpoint and looks up a notice target in a
 * profile's catalog, doing blocking work on the IO dispatcher. The lookup loads the items, takes
 * the categories from Cache.cats or Repo, and turns the hidden category ids into a set of names.
 * It then orders the items and searches them through AlvoDoAviso. Failures become null or empty
 * lists, not exceptions.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Profile
import com.brirotor.iptv.Repo
import com.brirotor.iptv.rede.DnsEkko
import com.brirotor.iptv.telas.comum.AlvoDoAviso
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** Busca o catálogo da playlist para resolver os alvos dos avisos. */
object CatalogoAvisos {

    // Cliente próprio com tempos curtos.
    private val cliente = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /** Lê a linha da conta na API Xtream da operadora. Devolve null em caso de falha. */
    suspend fun linha(p: Profile): LinhaXtream? = withContext(Dispatchers.IO) {
        // Any exception from building the URL, the call or the parsing is swallowed, so the result
        // is null.
        runCatching {
            val url = "${p.host.trim().trimEnd('/')}/player_api.php" +
                "?username=${p.user.enc()}&password=${p.pass.enc()}"
            cliente.newCall(
                Request.Builder().url(url).header("User-Agent", "BriroTor/1.0").build(),
            ).execute().use {
                // A non-2xx response gives null, and a missing body is parsed as an empty string.
                if (it.isSuccessful) LeitorLinhaXtream.ler(it.body?.string().orEmpty()) else null
            }
        }.getOrNull()
    }

    /** Procura o alvo nas listas do perfil no catálogo. Devolve null se não achar. */
    suspend fun procurar(
        p: Profile,
        kind: Kind,
        texto: String,
        porId: Boolean,
        adultoTravado: Boolean,
    ): Item? =
        withTimeoutOrNull(25_000) {
            // runInterruptible lets the 25-second timeout interrupt the blocking repo call. A
            // failed load gives an empty list, so nothing is found.
            val itens = runInterruptible(Dispatchers.IO) {
                runCatching { Repo.all(p, kind) }.getOrElse { emptyList() }
            }
            // Repo is queried only when the cache has no entry for this kind.
            val categorias = Cache.cats[kind] ?: runInterruptible(Dispatchers.IO) {
                runCatching { Repo.categories(p, kind) }.getOrElse { emptyList() }
            }
            // Categories are hidden by id, but items carry a group name, so the set holds names.
            val ocultos = categorias
                .filter { AppPrefs.isHidden(kind, it.id) }
                .map { it.name }
                .toSet()

            withContext(Dispatchers.Default) {
                val ordenados = AlvoDoAviso.ordemDoCatalogo(itens, categorias)
                // The predicate is true for items in hidden groups, and for adult groups when
                // adultoTravado is set.
                AlvoDoAviso.procurar(ordenados, texto, porId) { item ->
                    (adultoTravado && AdultGate.isAdult(item.group)) || item.group in ocultos
                }
            }
        }

    /**
     * URLEncoder uses form encoding, so a space becomes '+'.
     */
    private fun String.enc() = URLEncoder.encode(this, "UTF-8")
}
