package com.brirotor.iptv.rede

import android.content.Context
import android.util.Log
import com.brirotor.iptv.conta.PrefsArmazem
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * O DNS que o aplicativo usa.
 *
 * Com a opção ligada, consulta por DNS sobre HTTPS; se ele não responder, o
 * DNS do aparelho assume. Endereço local não passa pelo DNS protegido.
 */
object DnsEkko : Dns {
    private const val TAG = "ConectaDns"

    // Os endereços de partida evitam resolver o nome do servidor pelo próprio DNS.
    private const val SERVIDOR = "https://cloudflare-dns.com/dns-query"

    /**
     * Used for both connect and whole-call limits, so one protected lookup waits at most about 3 s
     * before the fallback.
     */
    const val TEMPO_DOH_MS = 3_000L

    private const val CACHE_BYTES = 256L * 1024L

    @Volatile
    private var pastaCache: File? = null

    @Volatile
    var ligado: Boolean = false
        private set

    /**
     * Lazy so the client is built after iniciar has set the cache folder; a lookup before iniciar
     * builds it without a cache for the life of the process.
     */
    private val doh: Dns by lazy {
        val cliente = OkHttpClient.Builder()
            .connectTimeout(TEMPO_DOH_MS, TimeUnit.MILLISECONDS)
            .callTimeout(TEMPO_DOH_MS, TimeUnit.MILLISECONDS)
            .apply { pastaCache?.let { cache(Cache(it, CACHE_BYTES)) } }
            .build()

        // The fixed bootstrap addresses resolve the server name without calling back into this
        // DNS, which would recurse.
        DnsOverHttps.Builder()
            .client(cliente)
            .url(SERVIDOR.toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("1.1.1.1"),
                InetAddress.getByName("1.0.0.1"),
            )
            // Só endereços IPv4.
            .includeIPv6(false)
            .build()
    }

    /** A regra de recuo, com o DNS protegido e o interruptor daqui. */
    private val regra = DnsComRecuo(
        doh = object : Dns { override fun lookup(hostname: String) = doh.lookup(hostname) },
        ligado = { ligado },
        aoFalhar = { Log.w(TAG, "DoH sem resposta: DNS do aparelho por 60 s") },
    )

    fun iniciar(ctx: Context) {
        pastaCache = ctx.cacheDir.resolve("dns_doh")
        // Read from storage once at start; escolher keeps memory and storage in step afterwards.
        ligado = PrefsDns(PrefsArmazem(ctx)).ligado
    }

    fun escolher(ctx: Context, novo: Boolean) {
        // Saved before the switch flips, so a restart sees the same choice.
        PrefsDns(PrefsArmazem(ctx)).ligado = novo
        ligado = novo
    }

    override fun lookup(hostname: String): List<InetAddress> = regra.lookup(hostname)
}
