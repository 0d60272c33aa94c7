package com.brirotor.iptv.conexao

import com.brirotor.iptv.rede.DnsEkko
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Valida credenciais num servidor Xtream via player_api.php.
 */
object XtreamRepo : XtreamFonte {

    /**
     * callTimeout caps the whole call at 8 seconds, including DNS through DnsEkko and redirects.
     */
    private val cliente = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(8, TimeUnit.SECONDS)
        .build()

    /** `true` se o JSON do painel Xtream confirma autenticação (auth == 1). */
    private fun authUm(o: JSONObject): Boolean =
        (o.optJSONObject("user_info")?.optInt("auth", 0) ?: 0) == 1

    /**
     * `true` se o JSON do painel Xtream confirma o login (user_info.auth == 1).
     * JSON inválido → `false`.
     */
    fun aceitou(json: String): Boolean = try {
        authUm(JSONObject(json))
    } catch (_: Exception) {
        false
    }

    /** Classifica a RESPOSTA do servidor Xtream (code + corpo) — função pura, testável. */
    fun classificar(codigo: Int?, corpo: String?): Resposta {
        if (codigo == null) return Resposta.SEM_RESPOSTA          // não alcançou (timeout/dns)
        // 401 and 403 are an explicit refusal and are checked before the 2xx range, so they never
        // become SEM_RESPOSTA.
        if (codigo == 401 || codigo == 403) return Resposta.RECUSADO
        if (codigo !in 200..299) return Resposta.SEM_RESPOSTA
        // A body that is empty, null or not a JSON object makes the 2xx reply SEM_RESPOSTA, not
        // RECUSADO: the server answered but did not say no.
        val json = try { JSONObject(corpo.orEmpty()) } catch (_: Exception) { return Resposta.SEM_RESPOSTA }
        return if (authUm(json)) Resposta.ACEITO else Resposta.RECUSADO
    }

    /**
     * Encoding keeps &, = and spaces in the username or password from breaking the query string.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Valida o login num host Xtream: player_api.php com auth → [Resposta]. */
    override suspend fun responde(host: String, usuario: String, senha: String): Resposta {
        val req = try {
            Request.Builder()
                .url("${host.trim().trimEnd('/')}/player_api.php?username=${enc(usuario)}&password=${enc(senha)}")
                .header("User-Agent", "BriroTor/1.0")
                .build()
        } catch (_: IllegalArgumentException) {
            // A host that does not form a valid URL is treated as a refusal, not as an unreachable
            // server.
            return Resposta.RECUSADO // URL inválida
        }
        return suspendCancellableCoroutine { cont ->
            val call = cliente.newCall(req)
            // Cancelling the coroutine cancels the HTTP call so the socket is not left open.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Network failure or timeout counts as no answer; the isActive check keeps a
                    // cancelled coroutine from being resumed.
                    if (cont.isActive) cont.resume(classificar(null, null))
                }
                override fun onResponse(call: Call, response: Response) {
                    val resultado = try {
                        // use closes the body on every path; only 2xx bodies are read, so a 500
                        // goes to classificar with a null body.
                        response.use { classificar(it.code, if (it.isSuccessful) it.body?.string() else null) }
                    } catch (_: Exception) {
                        Resposta.SEM_RESPOSTA
                    }
                    if (cont.isActive) cont.resume(resultado)
                }
            })
        }
    }
}
