package com.brirotor.iptv.painel

/** Item salvo: nome, mídia e dados de retomada (posição, duração, quando, fim). */
data class ValorItem(
    val nome: String,
    val logo: String? = null,
    val grupo: String? = null,
    val serie: String? = null,
    val arq: String? = null,
    val pos: Long = 0,
    val dur: Long = 0,
    val quando: Long = 0,
    val fim: Boolean = false,
)
