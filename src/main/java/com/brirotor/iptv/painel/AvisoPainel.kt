package com.brirotor.iptv.painel

/**
 * Um aviso vindo do painel, com formato, texto, botão e frequência de
 * exibição. `imagem` é opcional.
 */
data class AvisoPainel(
    val id: Int,
    val formato: FormatoAviso,
    val titulo: String,
    val mensagem: String,
    val imagem: String?,
    val botao: BotaoAviso,
    val frequencia: FrequenciaAviso,
    val ateMs: Long,
)
