package com.brirotor.iptv.dados

/**
 * Resposta do servidor sobre a presença. `ocupante` é opcional: só vem quando outro aparelho tem a vaga.
 */
data class RespostaPresenca(
    val agora: Long,
    val dono: Boolean,
    val perdeu: Boolean,
    val ocupante: Ocupante?,
)
