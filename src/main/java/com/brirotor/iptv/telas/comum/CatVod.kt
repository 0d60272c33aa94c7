package com.brirotor.iptv.telas.comum

/**
 * Uma linha do mosaico de categorias: o id do provedor junto do nome.
 */
data class CatVod(
    val id: String,
    val nome: String,
    val icone: String = "",
    /**
     * Quantos itens a categoria tem NESTA lista. NULO quando não há
     * contagem para mostrar.
     */
    val qtd: Int? = null,
    val bloqueada: Boolean = false,
)
