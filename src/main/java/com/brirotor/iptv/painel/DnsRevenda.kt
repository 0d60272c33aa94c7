package com.brirotor.iptv.painel

/** Um DNS da revenda: id, nome e URL. */
data class DnsRevenda(val id: Int, val nome: String, val url: String)
