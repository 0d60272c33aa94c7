package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.dados.PessoaVod

/**
 * Limpeza e apresentação do elenco: texto separado por vírgula vira lista de [PessoaVod], sem
 * duplicados e sem entradas vazias.
 */
object ElencoVod {
    /** Quantidade de avatares com entrada em escada. */
    const val ESCALONADOS = 7

    /** Converte texto separado por vírgula ou ponto e vírgula numa lista limpa de [PessoaVod]. */
    fun doTexto(elenco: String?, max: Int = 12): List<PessoaVod> =
        limpar((elenco ?: "").split(',', ';').map { PessoaVod(nome = it.trim()) }, max)

    /** Tira nomes vazios e duplicados e mantém no máximo [max]. */
    fun limpar(lista: List<PessoaVod>, max: Int = 12): List<PessoaVod> =
        lista
            .filter { it.nome.isNotBlank() }
            .distinctBy { Titulos.chave(it.nome.trim()) }
            .take(max)

    /** Resumo curto: "Ator, Ator e Ator" ou "Ator, Ator, Ator e outros". */
    fun resumo(lista: List<PessoaVod>, nomes: Int = 3): String {
        // Names are trimmed here only; blank entries are not filtered, so callers should pass a
        // cleaned list.
        val n = lista.map { it.nome.trim() }
        return when {
            // An empty list yields an empty string, not "e outros".
            n.isEmpty() -> ""
            // Over the limit, the first three are listed plus " e outros", for example five names
            // give "A, B, C e outros".
            n.size > nomes -> n.take(nomes).joinToString(", ") + " e outros"
            // With exactly the limit, for example three names, the result is "A, B e C".
            n.size == 1 -> n[0]
            else -> n.dropLast(1).joinToString(", ") + " e " + n.last()
        }
    }

    /** Iniciais (até duas) do nome, para o avatar tipográfico do elenco. */
    fun iniciais(nome: String): String =
        nome.trim().split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .take(2)
            .joinToString("") { it.first().uppercase() }

    /** Atraso de entrada do avatar: 70 por posição, limitado a 6 passos. */
    fun atrasoEntrada(ordem: Int, base: Int): Long = base + minOf(ordem, 6) * 70L

    /** A entrada só é animada para as primeiras [ESCALONADOS] posições. */
    fun animaEntrada(ordem: Int): Boolean = ordem < ESCALONADOS
}
