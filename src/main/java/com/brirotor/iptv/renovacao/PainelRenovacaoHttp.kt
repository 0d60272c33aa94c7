/*
 * Sends each renewal step to the panel as a JSON POST and passes the HTTP code and raw body to the
 * matching LeitorRenovacaoApp function. planos, pix and status build only their own fields. chamar
 * then adds the identity fields from the PedidoRenovacao, runs the blocking call on the IO
 * dispatcher, and turns any thrown failure into a null code and null body.
 */
package com.brirotor.iptv.renovacao

import com.brirotor.iptv.painel.EnderecoPainel
import com.brirotor.iptv.rede.DnsEkko
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * A [FonteRenovacao] do painel: `POST {base}/api/app/{slug}/renovacao/planos|pix|status`, com o
 * [PedidoRenovacao] no corpo. O parse fica em [LeitorRenovacaoApp]; aqui só a rede.
 */
class PainelRenovacaoHttp(
    base: String,
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build(),
) : FonteRenovacao {
    /**
     * EnderecoPainel lets the brirotor.painel property replace a non-blank base. Stripping the
     * trailing slash keeps the path built in chamar from starting with a doubled slash.
     */
    private val raiz = EnderecoPainel.de(base).trim().trimEnd('/')

    override suspend fun planos(pedido: PedidoRenovacao) =
        chamar(pedido, "planos", JSONObject(), LeitorRenovacaoApp::planos)

    /**
     * A missing cpf is sent as JSONObject.NULL, not null, because org.json drops a key that is put
     * with null; this way the cpf field is always in the body.
     */
    override suspend fun pix(pedido: PedidoRenovacao, token: String, plano: String, op: String, cpf: String?) =
        chamar(
            pedido, "pix",
            JSONObject().put("token", token).put("plano", plano).put("op", op).put("cpf", cpf ?: JSONObject.NULL),
            LeitorRenovacaoApp::pix,
        )

    override suspend fun status(pedido: PedidoRenovacao, token: String, checkout: String) =
        chamar(pedido, "status", JSONObject().put("token", token).put("checkout", checkout), LeitorRenovacaoApp::status)

    /** Sem resposta o código vai nulo, e o leitor dá [Resposta.SemConexao]. */
    private suspend fun <T> chamar(
        pedido: PedidoRenovacao,
        passo: String,
        corpo: JSONObject,
        ler: (Int?, String?) -> Resposta<T>,
    ): Resposta<T> = withContext(Dispatchers.IO) {
        // This adds to the JSONObject the caller built, so the step's fields and the identity
        // fields go out in one body.
        corpo.put("mac", pedido.mac).put("usuario", pedido.usuario).put("prova", pedido.prova).put("dns_id", pedido.dnsId)
        val (codigo, texto) = runCatching {
            val req = Request.Builder().url("$raiz/api/app/${pedido.slug}/renovacao/$passo")
                .header("X-Ekko-Canal", "apk")
                .post(corpo.toString().toRequestBody("application/json".toMediaType())).build()
            // Every HTTP code, error codes included, reaches the reader together with its body;
            // use closes the response once the body has been read.
            cliente.newCall(req).execute().use { r -> r.code to r.body?.string() }
        }.getOrElse { null to null }
        ler(codigo, texto)
    }
}
