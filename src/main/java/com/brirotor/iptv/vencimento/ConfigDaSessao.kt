/*
 * Keeps reseller configurations in a process-wide map keyed by slug, so a slug's config is reused
 * after the first successful fetch until esquecer clears the map. de(conta) derives the slug from
 * the account and asks the shared panel client; the internal overload accepts any PainelFonte, and
 * guardar lets callers seed the map directly.
 */
package com.brirotor.iptv.vencimento

import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.ContaXtream
import com.brirotor.iptv.painel.ConfigRevenda
import com.brirotor.iptv.painel.DnsRevenda
import com.brirotor.iptv.painel.PainelFonte
import com.brirotor.iptv.painel.PainelHttp
import java.util.concurrent.ConcurrentHashMap

object ConfigDaSessao {

    private val guardadas = ConcurrentHashMap<String, ConfigRevenda>()

    /**
     * Lazy, so the client is only built on the first de(conta) lookup.
     */
    private val painel: PainelHttp by lazy {
        PainelHttp("https://painel-apps.example")
    }

    fun guardar(slug: String?, cfg: ConfigRevenda?) {
        if (slug != null && cfg != null) guardadas[slug] = cfg
    }

    fun emCache(slug: String?): ConfigRevenda? = slug?.let { guardadas[it] }

    suspend fun de(conta: Conta): ConfigRevenda? = de(ContaXtream.slug(conta), painel)

    internal suspend fun de(slug: String?, fonte: PainelFonte): ConfigRevenda? {
        if (slug == null) return null
        guardadas[slug]?.let { return it }
        // A null result is not stored, so a later call asks the source again.
        val cfg = fonte.config(slug) ?: return null
        guardadas[slug] = cfg
        return cfg
    }

    fun dnsId(cfg: ConfigRevenda, host: String): Int? {
        // Host and each DNS url are trimmed and compared ignoring case, so " Tv.Host " matches
        // "tv.host"; the first match's id is returned, or null when none matches.
        val h = host.trim()
        return cfg.dns.firstOrNull { it.url.trim().equals(h, ignoreCase = true) }?.id
    }

    fun esquecer() = guardadas.clear()
}
