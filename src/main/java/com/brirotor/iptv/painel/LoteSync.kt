/*
 * Groups one account's remote profiles and items, with an optional anterior value.
 */
package com.brirotor.iptv.painel

data class LoteSync(
    val conta: String,
    val anterior: String?,
    val perfis: List<PerfilRemoto>,
    val itens: List<ItemRemoto>,
)
