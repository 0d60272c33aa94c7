package com.brirotor.iptv.painel

import com.brirotor.iptv.rede.DnsEkko

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/** Implementação via HTTP, best-effort: qualquer falha vira SemConexao. */
class AtivacaoHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        // Resolução de nomes via DnsEkko.
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(12, TimeUnit.SECONDS)
        .build(),
) : FonteAtivacao {
    private val base = EnderecoPainel.de(base)


    override suspend fun consultar(codigoTv: String, chave: String): RespostaAtivacao =
        withContext(Dispatchers.IO) {
            // Trailing slashes are removed so the path below does not end up with "//".
            val raiz = base.trim().trimEnd('/')
            // An empty base URL makes no request and returns SemConexao right away.
            if (raiz.isEmpty()) return@withContext RespostaAtivacao.SemConexao
            try {
                val corpo = JSONObject()
                    .put("codigo_tv", CodigoAtivacao.normalizar(codigoTv) ?: codigoTv)
                    .put("chave", chave)
                    .toString()
                    .toRequestBody("application/json".toMediaType())

                val pedido = Request.Builder()
                    .url("$raiz/api/app/ativacao")
                    .post(corpo)
                    .build()

                // use closes the response even when LeitorAtivacao throws, so the connection is
                // not left held.
                cliente.newCall(pedido).execute().use { resp ->
                    // Só 200 e 403 têm o corpo lido; qualquer outro status segue sem corpo.
                    val json = if (resp.code == 200 || resp.code == 403) resp.body?.string() else null
                    LeitorAtivacao.resposta(resp.code, json)
                }
            } catch (e: CancellationException) {
                // This catch must come before the generic Exception one, otherwise cancellation
                // would become SemConexao.
                throw e // o cancelamento da corrotina não é engolido
            } catch (e: Exception) {
                // Qualquer outra falha (timeout, URL inválida, corpo incompleto) vira SemConexao.
                RespostaAtivacao.SemConexao
            }
        }
}
