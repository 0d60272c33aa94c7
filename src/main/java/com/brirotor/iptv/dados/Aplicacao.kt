/*
 * Bundles two string-keyed maps and a string set, with no logic.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.painel.ValorItem

data class Aplicacao(
    val diario: Map<String, RegistroItem>,
    val por: Map<String, ValorItem>,
    val tirar: Set<String>,
)
