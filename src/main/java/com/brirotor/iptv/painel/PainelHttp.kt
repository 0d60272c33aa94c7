/*
 * Calls the panel's HTTP API on the IO dispatcher and hands status codes and bodies to
 * LeitorPainel for parsing. consultar fetches the config with a GET. registrar posts device data
 * and returns a block message or null. teste posts to the trial endpoint using a client with
 * longer timeouts, and every failure becomes an IllegalStateException carrying a user-facing
 * message. All three return early, without a request, when the root is empty.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.rede.DnsEkko
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Cliente HTTP da API do painel: [consultar], [registrar] e [teste]. O parse das respostas fica
 * em [LeitorPainel]; aqui ficam so as chamadas de rede (OkHttp + DnsEkko).
 */
class PainelHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.SECONDS)
        .build(),
) : PainelFonte {
    private val base = EnderecoPainel.de(base)


    private val raiz get() = base.trim().trimEnd('/')

    // O teste pode demorar mais que os limites do cliente base: mesmo cliente, com prazos maiores.
    private val clienteTeste by lazy {
        cliente.newBuilder().readTimeout(25, TimeUnit.SECONDS).callTimeout(30, TimeUnit.SECONDS).build()
    }

    override suspend fun consultar(slug: String): RespostaConfig = withContext(Dispatchers.IO) {
        if (raiz.isEmpty()) return@withContext RespostaConfig.NaoEncontrado
        // Request.Builder.url throws on a malformed URL, and runCatching turns that into
        // NaoEncontrado.
        val pedido = runCatching {
            Request.Builder().url("$raiz/api/app/$slug/config")
                .header("X-Ekko-Canal", "apk").build()
        }.getOrNull() ?: return@withContext RespostaConfig.NaoEncontrado
        // The body is read only for a success code. An exception yields null to null, leaving
        // LeitorPainel to map both cases.
        val (codigo, corpo) = try {
            cliente.newCall(pedido).execute().use { r ->
                r.code to (if (r.isSuccessful) r.body?.string() else null)
            }
        } catch (e: Exception) {
            null to null
        }
        LeitorPainel.respostaConfig(codigo, corpo)
    }

    /**
     * Runs synchronously and throws on network errors, so callers wrap it in runCatching. A
     * missing body becomes "".
     */
    private fun post(
        url: String,
        corpo: JSONObject,
        cli: OkHttpClient = cliente,
    ): Pair<Int, String> =
        cli.newCall(
            Request.Builder().url(url).post(corpo.toString().toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { r -> r.code to (r.body?.string().orEmpty()) }

    override suspend fun registrar(
        slug: String,
        aparelho: DadosAparelho,
        usuario: String,
        dnsId: Int?,
    ): String? = withContext(Dispatchers.IO) {
        if (raiz.isEmpty()) return@withContext null
        runCatching {
            val (codigo, corpo) = post(
                "$raiz/api/app/$slug/registro",
                JSONObject().put("mac", aparelho.mac).put("chave", aparelho.chave)
                    .put("usuario", usuario).put("dns_id", dnsId ?: JSONObject.NULL)
                    .put("modelo", aparelho.modelo).put("versao", aparelho.versao),
            )
            // Any code other than 200, even another 2xx, returns null, the same as not blocked.
            if (codigo != 200) return@runCatching null
            val r = JSONObject(corpo)
            if (r.optBoolean("bloqueado")) r.optString("mensagem").ifBlank { "Acesso bloqueado. Fale com o seu revendedor." }
            else null
        }.getOrNull()
    }

    override suspend fun teste(slug: String, mac: String, chave: String): Result<TesteGratis> =
        withContext(Dispatchers.IO) {
            if (raiz.isEmpty()) return@withContext Result.failure(IllegalStateException("Teste grátis indisponível."))
            // recoverCatching keeps an IllegalStateException's message. Other exceptions, such as
            // I/O or JSON errors, become the generic connection message.
            runCatching {
                val (codigo, corpo) = post("$raiz/api/app/$slug/teste", CorpoTeste.json(mac, chave), clienteTeste)
                if (codigo != 200) throw IllegalStateException(LeitorPainel.erro(corpo, "Não foi possível gerar o teste agora."))
                LeitorPainel.teste(corpo)
            }.recoverCatching { e ->
                throw IllegalStateException(
                    (e as? IllegalStateException)?.message ?: "Sem conexão com o painel. Tente de novo.",
                )
            }
        }
}
