package com.brirotor.iptv.distribuicao

/**
 * Endereços da ficha do app nas lojas.
 *
 * Dois formatos por loja: o que abre direto o app da loja no celular
 * (`market://` na Play; `amzn://` na Amazon) e o endereço web.
 */
internal object LinksLoja {

    /**
     * The package name goes into the URL unescaped, so it must already be a valid package id.
     */
    fun play(pacote: String) = "market://details?id=$pacote"

    fun playWeb(pacote: String) =
        "https://play.google.com/store/apps/details?id=$pacote"

    fun amazon(pacote: String) = "amzn://apps/android?p=$pacote"

    fun amazonWeb(pacote: String) =
        "https://www.amazon.com/gp/mas/dl/android?p=$pacote"
}
