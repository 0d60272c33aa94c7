package com.brirotor.iptv.painel

/** Versão publicada para o pacote neste canal. */
data class VersaoApp(
    val codigo: Int,
    val nome: String,
    val tamanho: Long,
    val sha256: String,
    val apk: String,
    val mudancas: List<String>,
)
