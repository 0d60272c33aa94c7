package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import java.text.Normalizer

/**
 * Funções puramente textuais compartilhadas pelas telas. Não importam nada do
 * Android/Compose.
 */
object Titulos {
    /**
     * Matches combining marks, which NFD splits off from accented letters, so "ação" turns into
     * "acao".
     */
    private val marcas = Regex("\\p{M}+")

    /** Chave para comparar texto: sem acento e minúscula. */
    fun chave(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(marcas, "").lowercase()

    /**
     * Chave de CASAMENTO de um nome de catálogo: o título limpo por
     * [Formatos.tituloLimpo] e normalizado por [Formatos.normalizar].
     */
    fun casar(nome: String): String = Formatos.normalizar(Formatos.tituloLimpo(nome))

    /** Filtra por nome ignorando acento/caixa; termo em branco devolve tudo. */
    fun filtrar(lista: List<Item>, termo: String): List<Item> {
        // The term is trimmed before matching, so a term of only spaces counts as blank and
        // returns the whole list.
        val t = chave(termo.trim())
        // Both sides use the same key, so "Sao" finds "São Paulo" and "SÃO" finds "são".
        return if (t.isEmpty()) lista else lista.filter { chave(it.name).contains(t) }
    }
}
