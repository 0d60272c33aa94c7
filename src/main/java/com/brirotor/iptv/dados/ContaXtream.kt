package com.brirotor.iptv.dados

import com.brirotor.iptv.conexao.Conector
import com.brirotor.iptv.conexao.Resultado
import com.brirotor.iptv.conexao.XtreamRepo
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.conta.Listas
import com.brirotor.iptv.painel.PainelFonte
import com.brirotor.iptv.painel.PainelHttp
import com.brirotor.iptv.rede.DnsEkko
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Conta Xtream do assinante.
 *
 * Dois papeis:
 *
 * 1) [verificar] e [adicionar] -- login e checagem de conta ativa direto no servidor Xtream,
 *    pelo [cliente] com o DNS [DnsEkko].
 *
 * 2) O WhatsApp do revendedor por provedor ([whatsapps], painel do build).
 */
object ContaXtream {

    /** Ultima conta confirmada pelo servidor, com a sua [InfoConta]. */
    @Volatile
    private var ultimaDe: Pair<Conta, InfoConta>? = null

    /** Cliente HTTP da checagem: DNS proprio e tempos curtos. */
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .dns(DnsEkko)
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.SECONDS)
        .build()

    /** [InfoConta] da ultima confirmacao, se ela foi desta mesma conta. */
    fun ultima(conta: Conta): InfoConta? =
        ultimaDe?.takeIf { Listas.mesma(it.first, conta) }?.second

    /** Consulta a situacao atual da conta direto no servidor Xtream. */
    suspend fun verificar(conta: Conta, agora: () -> Long = { System.currentTimeMillis() }): EstadoConta =
        withContext(Dispatchers.IO) {
            val url = conta.host.trim().trimEnd('/') +
                    "/player_api.php?username=${enc(conta.usuario)}&password=${enc(conta.senha)}"
            try {
                val pedido = Request.Builder()
                    .url(url)
                    .header("User-Agent", "BriroTor/1.0")
                    .build()
                cliente.newCall(pedido).execute().use { resp ->
                    when {
                        // A 401 or 403 means the server refused the credentials, so the cached
                        // confirmation for this account is dropped and the result is Recusada
                        // rather than a connection failure.
                        resp.code == 401 || resp.code == 403 -> recusada(conta)
                        // Any other error status, such as 5xx or 404, says nothing about the
                        // credentials and is reported as SemConexao, leaving the cache untouched.
                        !resp.isSuccessful -> EstadoConta.SemConexao
                        else -> {
                            // A missing body becomes an empty string, so LeitorContaXtream.ler
                            // always receives text; a null result is treated as a refusal, just
                            // like 401 or 403.
                            val info = LeitorContaXtream.ler(resp.body?.string().orEmpty())
                            if (info == null) {
                                recusada(conta)
                            } else {
                                // The cache is written only after the server has confirmed the
                                // account, so ultima() returns data from a real response.
                                ultimaDe = conta to info
                                LeitorContaXtream.estado(info, agora())
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e    // cancelamento de coroutine nao pode virar "SemConexao"
            } catch (e: Exception) {
                // Timeouts, DNS failures and unreadable responses all become SemConexao, and the
                // cache is kept.
                EstadoConta.SemConexao
            }
        }

    /**
     * Credencial negada: se a confirmacao em cache e desta mesma conta, ela sai do cache.
     * A confirmacao de outra conta continua.
     */
    private fun recusada(conta: Conta): EstadoConta {
        // The cache is cleared only if it holds this same account, so a refusal for one account
        // never erases another's confirmation.
        ultimaDe?.let { (dona, _) ->
            if (Listas.mesma(dona, conta)) ultimaDe = null
        }
        return EstadoConta.Recusada
    }

    /** Slug do provedor no painel: o hint do build vence; senão, o provedor da conta. */
    fun slug(conta: Conta, doBuild: String = ""): String? {
        // A non-blank build hint is returned as is, without the SLUG format check that the
        // account's provider goes through.
        val hint   = doBuild.ifBlank { null }
        if (hint != null) return hint
        val slug = conta.provedor.trim().lowercase()
        // A provider outside 3 to 20 lowercase letters or digits yields no slug, so whatsapp
        // returns null without querying the panel.
        if (!SLUG.matches(slug)) return null
        return slug
    }

    private val SLUG = Regex("^[a-z0-9]{3,20}$")

    /** Cache em memória por slug: não bate no painel a cada acesso. "" = sem
     *  contato. */
    private val whatsapps = ConcurrentHashMap<String, String>()

    /** Painel do build. */
    private val painelDoBuild by lazy { PainelHttp("https://painel.example") }

    /** WhatsApp do revendedor dessa conta, ou null. */
    suspend fun whatsapp(conta: Conta): String? = whatsapp(slug(conta), painelDoBuild)

    /** WhatsApp do revendedor desse slug: cache, depois painel. Sem contato = null. */
    internal suspend fun whatsapp(slug: String?, painel: PainelFonte): String? {
        if (slug == null) return null
        // A cached blank string means the panel was asked and had no contact, so it returns null
        // without calling the panel again.
        whatsapps[slug]?.let { return it.ifBlank { null } }
        // When the panel gives no config, nothing is cached and the next call asks again.
        val cfg = painel.config(slug) ?: return null
        // o painel pode devolver o texto "null" quando nao ha contato
        val numero = cfg.whatsapp.trim().takeUnless { it == "null" }.orEmpty()
        // A blank number is cached too, so a missing contact is stored as well as a found one.
        whatsapps[slug] = numero
        return numero.ifBlank { null }
    }

    /** Adiciona uma conta ja validada pelo [Conector]. */
    suspend fun adicionar(
        provedor: String, usuario: String, senha: String, hostSalvo: String? = null
    ): Result<Conta> =
        adicionar(
            provedor, usuario, senha,
            Conector(painelDoBuild, XtreamRepo),
            hostSalvo = hostSalvo
        )

    /** O mesmo que [adicionar], com o [Conector] injetado. */
    internal suspend fun adicionar(
        provedor: String, usuario: String, senha: String,
        conector: Conector, hostSalvo: String? = null
    ): Result<Conta> =
        when (val r = conector.conectar(provedor, usuario, senha, hostSalvo)) {
            is Resultado.Ok -> Result.success(
                Conta(
                    provedor = provedor.trim(),
                    usuario = usuario.trim(),
                    senha = senha,
                    host = r.host
                )
            )
            is Resultado.Erro -> Result.failure(IllegalStateException(r.mensagem))
        }

    private fun enc(valor: String) = URLEncoder.encode(valor, "UTF-8")
}
