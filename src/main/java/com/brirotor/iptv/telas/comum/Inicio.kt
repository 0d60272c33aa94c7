package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item

/** Regras pequenas da aba Início: foco inicial, categoria de novos, lista de
 *  recentes e medidas da capa em destaque.
 */
object Inicio {
    /** Trechos (já normalizados) que indicam uma categoria de lançamentos. */
    private val PALAVRAS_NOVOS = listOf("lanc", "estreia", "novidade", "recem")

    fun focoInicial(temCartoes: Boolean, temNovos: Boolean): FocoInicial =
        when {
            // Cards win over the cover; focus falls to search only when the screen has neither.
            temCartoes -> FocoInicial.CARTAO
            temNovos -> FocoInicial.CAPA
            else -> FocoInicial.BUSCA
        }

    /**
     * Escolhe a categoria tratada como "novidades": entre as categorias
     * livres (nem adultas nem ocultas), a primeira cujo nome contém uma das
     * [PALAVRAS_NOVOS]; sem nenhuma, a primeira livre.
     */
    fun categoriaNovos(cats: List<Cat>, ehAdulto: (String) -> Boolean, oculta: (String) -> Boolean = { false }): Cat? {
        val livres = cats.filter { !ehAdulto(it.name) && !oculta(it.id) }
        val preferida = livres
            .firstOrNull { cat ->
                val nome = Formatos.normalizar(cat.name)
                // The name is normalized before the match, so the plain-text fragments match
                // accented or capitalized names too.
                PALAVRAS_NOVOS.any { nome.contains(it) }
            }
        // Returns null only when every category is adult or hidden.
        return preferida ?: livres.firstOrNull()
    }

    /**
     * Lista de "Adicionados recentemente": os recentes de [Novidades.recentes]
     * sem grupos adultos, sem títulos repetidos e limitada a [max].
     */
    fun novos(itens: List<Item>, ehAdulto: (String) -> Boolean, max: Int = 20): List<Item> =
        Novidades.recentes(itens)
            .asSequence()
            .filterNot { ehAdulto(it.group.orEmpty()) }
            .distinctBy { Formatos.normalizar(Formatos.tituloLimpo(it.name)) }
            .take(max.coerceAtLeast(0))
            .toList()

    /** Rolagem que mantém o item focado inteiro dentro da área visível. */
    fun rolagemNovos(topo: Int, altura: Int, area: Int): Int =
        maxOf(topo, topo + altura - area).coerceAtLeast(0)

    /**
     * Altura da capa em foco: o espaço que sobra da área depois do cabeçalho
     * e das folgas, limitado entre [minima] e [maxima].
     */
    fun alturaCapaNovos(
        area: Float, cabecalho: Float, folgas: Float,
        maxima: Float = 200f, minima: Float = 120f,
    ): Float = (area - cabecalho - folgas).coerceIn(minima, maxima)

    /** Até 100% a capa tem altura fixa; acima disso ajusta ao espaço livre. */
    fun capaNovos(pct: Int, area: Float, cabecalho: Float, folgas: Float): Float =
        if (pct > 100) alturaCapaNovos(area, cabecalho, folgas) else 200f
}
