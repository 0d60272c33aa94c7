package com.brirotor.iptv.telas.comum

/** Medidas da tela de carregamento. */
data class MedidasCarregando(
    val caixaLogo: Float,
    val larguraLogo: Float,
    val tamanhoLogo: Float,
    val vao: Float,
    val roda: Float,
    val vaoTexto: Float,
    val texto: Float,
    val emLinha: Boolean,
)
