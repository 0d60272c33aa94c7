/*
 * Talks to the panel over HTTP through OkHttp on the IO dispatcher: it reads the avisos config,
 * fetches the avisos list and posts aviso events. Each method builds its URL with UrlsAvisos from
 * the normalized base. When that URL is null, the method returns null, Parar or DESCARTAR without
 * sending a request. The config reply goes through LeitorAvisos, the list reply through
 * ResultadoAvisos.de and the event status through RetornoEvento.de. The list is then filtered for
 * CanalDoBuild.atual. The methods share only the client and the base, so they can be called in any
 * order.
 */
package com.brirotor.iptv.painel

import android.util.Log
import com.brirotor.iptv.distribuicao.AvisosNaLoja
import com.brirotor.iptv.distribuicao.CanalDoBuild
import com.brirotor.iptv.rede.DnsEkko
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Fonte de avisos que fala com o painel por HTTP. Falhas de rede viram null, Repetir ou o retorno do código. */
class AvisosHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build(),
) : FonteAvisos {
    private val base = EnderecoPainel.de(base)


    override suspend fun config(slug: String): ConfigAvisos? = withContext(Dispatchers.IO) {
        val url = UrlsAvisos.config(base, slug) ?: return@withContext null
        runCatching {
            // A non-2xx status gives null, and so does any exception, through getOrNull. The body
            // is read inside use, so the response is closed either way.
            cliente.newCall(Request.Builder().url(url).header("", "apk").build()).execute()
                .use { r -> if (r.isSuccessful) LeitorAvisos.config(r.body?.string().orEmpty()) else null }
        }.getOrNull()
    }

    override suspend fun avisos(slug: String, consulta: ConsultaAvisos): ResultadoAvisos = withContext(Dispatchers.IO) {
        val url = UrlsAvisos.lista(base, slug, consulta) ?: return@withContext ResultadoAvisos.Parar
        // Any exception becomes Repetir. Apart from the null URL above, Parar can come only from
        // ResultadoAvisos.de reading the status, body and Date header.
        val bruto = runCatching {
            cliente.newCall(
                Request.Builder().url(url)
                    .header("X-Ekko-Vencimento", "1")
                    .header("", "apk").build(),
            ).execute().use { r ->
                ResultadoAvisos.de(
                    r.code,
                    r.body?.string(),
                    r.headers.getDate("Date")?.time,
                )
            }
        }.getOrDefault(ResultadoAvisos.Repetir)
        // Filtra a lista pelo canal deste build.
        val resultado = if (bruto is ResultadoAvisos.Lista) {
            // Only a Lista is rebuilt, with its reply narrowed by AvisosNaLoja for the current
            // build channel. Every other result passes through unchanged.
            ResultadoAvisos.Lista(
                AvisosNaLoja.resposta(CanalDoBuild.atual, bruto.resposta),
            )
        } else {
            bruto
        }
        // Registra no log os avisos que o painel ignorou.
        val ignorados = (resultado as? ResultadoAvisos.Lista)?.resposta?.ignorados
        if (ignorados != null && ignorados.isNotEmpty()) {
            // Only the part of the URL before '?' is logged, so the query built from consulta
            // stays out of the log.
            Log.w("Avisos", "o painel ignorou $ignorados${url.substringBefore('?')}")
        }
        if (resultado is ResultadoAvisos.Parar) {
            Log.w("Avisos", "o painel recusou ${url.substringBefore('?')}: só na próxima abertura")
        }
        resultado
    }

    override suspend fun evento(slug: String, id: Int, mac: String, evento: EventoAviso, quando: Long?): RetornoEvento = withContext(Dispatchers.IO) {
        val url = UrlsAvisos.evento(base, slug, id) ?: return@withContext RetornoEvento.DESCARTAR
        // codigo stays null when building the body or making the call throws. RetornoEvento.de
        // then gets null instead of a status code.
        val codigo = runCatching {
            val corpo = UrlsAvisos.corpoEvento(mac, evento, quando)
                .toRequestBody("application/json".toMediaType())
            cliente.newCall(Request.Builder().url(url).post(corpo).build()).execute().use { it.code }
        }.getOrNull()
        RetornoEvento.de(codigo)
    }
}
