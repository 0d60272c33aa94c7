package com.brirotor.iptv.dados

/**
 * Snapshot do estado da assinatura. Valores opcionais = campo que não veio.
 */
data class InfoConta(
    val status: String,
    val venceEm: Long?,
    val criadaEm: Long?,
    val teste: Boolean,
    val conexoesAtivas: Int?,
    val conexoesMax: Int?,
    val agoraServidor: Long?,   // horário atual do servidor
)
