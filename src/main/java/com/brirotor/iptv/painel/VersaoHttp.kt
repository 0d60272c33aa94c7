/*
 * Fetches the version published for a package from the panel over HTTP, off the main thread. The
 * base address is normalized once at construction, and buscar builds the URL and runs a blocking
 * call on the IO dispatcher. Every outcome comes back as a Result: success(null) when there is no
 * base, the parsed version on a 2xx reply, and failure for other codes or errors.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.rede.DnsEkko
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Consulta de versão: GET em /api/app/{slug}/versao?pacote=…
 * Base vazia ≙ sem site publicado, não é erro. Cliente padrão com DNS Ekko.
 */
class VersaoHttp(
    base: String,
    private val cliente: OkHttpClient = clientePadrao(),
) {
    private val base = EnderecoPainel.de(base)

    suspend fun buscar(slug: String, pacote: String): Result<VersaoApp?> =
        withContext(Dispatchers.IO) {
            val raiz = base.trim().trimEnd(*charArrayOf())
            if (raiz.isEmpty()) return@withContext Result.success(null)
            try {
                val pedido = Request.Builder()
                    .url("$raiz/api/app/$slug/versao?pacote=$pacote")
                    .build()
                // use closes the response on every path, including when parsing throws.
                cliente.newCall(pedido).execute().use { resposta ->
                    if (resposta.isSuccessful) {
                        // A missing body is passed to LeitorVersao.ler as an empty string, and any
                        // exception it throws is caught below as a failure.
                        Result.success(LeitorVersao.ler(resposta.body?.string().orEmpty()))
                    } else {
                        Result.failure(IllegalStateException("HTTP ${resposta.code}"))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown before the general catch, so cancelling the coroutine is not turned
                // into a failed Result.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    companion object {
        /**
         * The whole call is capped at 15 seconds, even though the connect and read limits add up
         * to 20.
         */
        internal fun clientePadrao(): OkHttpClient = OkHttpClient.Builder()
            .dns(DnsEkko)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
