/*
 * Sends a device's presence to the panel and reads the reply into typed results. Both public calls
 * build a URL from the trimmed base and a request body from LeitorPresenca, then hand them to
 * chamar. chamar turns OkHttp's asynchronous callback into a suspending call and parses the body
 * only when corpo200 accepts it.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.ListaPresenca
import com.brirotor.iptv.dados.RespostaPresenca
import com.brirotor.iptv.dados.TipoAparelho
import com.brirotor.iptv.rede.DnsEkko
import java.io.IOException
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

// Presença dos aparelhos. Chamada única, sem retry: devolve null sem base
// configurada ou com resposta fora do contrato; falha de rede sobe como exceção.
class PresencaHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build(),
) {
    private val base = EnderecoPainel.de(base)

    private val raiz get() = base.trim().trimEnd('/')

    suspend fun presenca(
        slug: String,
        conta: String,
        perfil: String,
        aparelho: String,
        tipo: TipoAparelho,
        acao: String,
        forcar: Boolean = false,
    ): RespostaPresenca? {
        // A blank base leaves raiz empty, so no request is sent.
        if (raiz.isEmpty()) return null
        return chamar(
            "$raiz/api/app/$slug/sync/presenca",
            LeitorPresenca.pedido(conta, perfil, aparelho, tipo, acao, forcar),
        ) { LeitorPresenca.presenca(it) }
    }

    suspend fun lista(
        slug: String,
        conta: String,
        aparelho: String,
    ): ListaPresenca? {
        if (raiz.isEmpty()) return null
        return chamar(
            "$raiz/api/app/$slug/sync/presenca/lista",
            LeitorPresenca.pedidoLista(conta, aparelho),
        ) { LeitorPresenca.lista(it) }
    }

    private suspend fun <T : Any> chamar(
        url: String,
        corpo: String,
        ler: (String) -> T?,
    ): T? = suspendCancellableCoroutine { k ->
        val chamada = cliente.newCall(
            Request.Builder().url(url)
                .post(corpo.toRequestBody("application/json".toMediaType()))
                .build(),
        )
        // Cancelling the coroutine cancels the HTTP call, and the later onFailure resume on the
        // cancelled continuation is ignored.
        k.invokeOnCancellation { chamada.cancel() }
        chamada.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) { k.resumeWithException(e) }
            override fun onResponse(call: Call, response: Response) {
                // An exception from reading or parsing reaches the caller as that exception, and
                // use closes the response in every case.
                k.resumeWith(runCatching { response.use { corpo200(it)?.let(ler) } })
            }
        })
    }

    internal fun corpo200(r: Response): String? {
        val c = r.body?.string().orEmpty()
        // The body is read before the status is checked, and only a 200 whose body gives contrato
        // 1 passes; any other status gives null.
        return if (r.code == 200 && LeitorSync.contrato(c) == 1) c else null
    }
}
