package com.brirotor.iptv.painel

data class TesteGratis(val usuario: String, val senha: String, val dns: String?) {
    // senha nunca em log
    override fun toString() = "TesteGratis(usuario=$usuario, dns=$dns)"
}
