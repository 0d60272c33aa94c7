/*
 * Holds a notices query's data; only mac and versaoApp lack defaults.
 */
package com.brirotor.iptv.painel

import com.brirotor.iptv.dados.LinhaXtream

data class ConsultaAvisos(
    val mac: String,
    val versaoApp: Int,
    val dnsLido: Boolean = false,
    val dnsId: Int? = null,
    val linha: LinhaXtream? = null,
)
