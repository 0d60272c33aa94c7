package com.brirotor.iptv.telas.comum

/**
 * Uma linha do mosaico de categorias da tela AO VIVO.
 *
 * [qtd] entra NULA quando não há contagem para a categoria: a coluna fica
 * vazia, não zerada.
 */
data class CatAoVivo(val id: String, val nome: String, val qtd: Int?, val adulta: Boolean = false) {
    /** O nome sem a estrela de destaque na frente. */
    val nomeLimpo: String get() = nome.removePrefix("★ ")
}
