package com.brirotor.iptv.telas

/**
 * Decompõe o rótulo de validade em partes, para a tela poder destacar
 * cada uma delas.
 */
data class TextoValidade(
    val prefixo: String,
    val data: String?,     // null quando não há data
    val separador: String, // entre as partes
    val falta: String?,
    val alerta: Boolean,   // falta pouco para vencer
    val vencida: Boolean   // já passou da data
)
