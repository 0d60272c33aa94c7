package com.brirotor.iptv.desempenho

/**
 * As marcas do aparelho que a [RegraImagem] usa para decidir a imagem de
 * compatibilidade, incluindo sinais de emulador.
 */
data class FichaGrafica(
    val fingerprint: String = "",
    val hardware: String = "",
    val model: String = "",
    val manufacturer: String = "",
    val product: String = "",
    val device: String = "",
    val brand: String = "",
    val qemu: Boolean = false,
    val rastroEmulador: Boolean = false,
)
