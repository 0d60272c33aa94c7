package com.brirotor.iptv.painel

data class ConfigAvisos(val avisos: Int, val dns: List<DnsRevenda>) {

    /** O id do DNS da revenda cujo url é o host dado, se houver. */
    fun dnsDa(host: String): Int? {
        val alvo = host.trim()
        return dns.firstOrNull { it.url.trim().equals(alvo, ignoreCase = true) }?.id
    }
}
