/*
 * Sends and fetches sync batches over HTTP for the FonteSync port. Each request goes under the
 * trimmed root, suspends in chamar until the enqueued call ends, and passes through corpo before
 * the matching LeitorSync parser reads it. An empty root returns null without any request.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.rede.DnsEkko
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** A implementação de produção: o painel. Visto pela porta [FonteSync]. */
class SyncHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build(),
) : FonteSync {
    private val base = EnderecoPainel.de(base)


    /**
     * Recomputed on each read: a value such as " x// " becomes "x".
     */
    private val raiz get() = base.trim().trimEnd('/')

    override suspend fun puxar(slug: String, conta: String, desde: String): RespostaPuxar? {
        if (raiz.isEmpty()) return null
        val pedido = Request.Builder()
            .url("$raiz/api/app/$slug/sync?desde=${URLEncoder.encode(desde, "UTF-8")}")
            .header("X-Conta", conta)
            .build()
        return chamar(pedido, LeitorSync::puxar)
    }

    override suspend fun enviar(slug: String, lote: LoteSync): RespostaEnviar? {
        if (raiz.isEmpty()) return null
        val pedido = Request.Builder()
            .url("$raiz/api/app/$slug/sync")
            .post(LeitorSync.lote(lote).toRequestBody("application/json".toMediaType()))
            .build()
        return chamar(pedido, LeitorSync::enviar)
    }

    private suspend fun <T> chamar(pedido: Request, ler: (String) -> T?): T? =
        suspendCancellableCoroutine { c ->
            val chamada = cliente.newCall(pedido)
            // Cancelling the coroutine also cancels the HTTP call, so the request does not keep
            // running after the caller is cancelled.
            c.invokeOnCancellation { chamada.cancel() }
            chamada.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    c.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // runCatching turns an exception from corpo or the parser into a failed
                    // resume, and use closes the response in every case.
                    c.resumeWith(runCatching {
                        response.use { corpo(it)?.let(ler) }
                    })
                }
            })
        }

    private fun corpo(r: Response): String? {
        val corpo = r.body?.string().orEmpty()
        // The body is read before the status is checked. Codes 429 and 5xx other than 503 throw,
        // while 503 and other non-200 codes give null.
        if (r.code == 429 || (r.code >= 500 && r.code != 503)) throw IOException("painel respondeu ${r.code}")
        if (r.code != 200) return null
        // Only a body whose contract value is 1 reaches the parser.
        if (LeitorSync.contrato(corpo) != 1) return null
        return corpo
    }
}
