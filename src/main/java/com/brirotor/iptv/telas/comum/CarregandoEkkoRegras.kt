package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.tema.MarcaEkko
import kotlin.math.max

/**
 * Régua única do carregando Ekko (decisor puro). Prefere o arranjo completo quando
 * cabe no bloco; senão desce para só-a-roda.
 */
object CarregandoEkkoRegras {

    /** Largura de um caractere do monograma, em múltiplos do tamanho do texto. */
    private const val LETRA = 0.55f
    /** Altura de linha do monograma, em múltiplos do tamanho do texto. */
    private const val LINHA = 1.25f

    private val tv = MedidasCarregando(84f, 0f, 64f, 34f, 52f, 34f, 20f, false)

    private val emPe = MedidasCarregando(153f, 0f, 34f, 28f, 44f, 28f, 15f, false)

    private val deitado = MedidasCarregando(64f, 345.56f, 34f, 40f, 40f, 14f, 14f, true)

    /** Mesma peça do deitado, empilhada em coluna. */
    private val coluna = deitado.copy(
        larguraLogo = 0f,
        vao = 14f,
        emLinha = false
    )

    /** Medidas do arranjo na família — o que [tamanho] mede. */
    fun medidas(arranjo: ArranjoCarregando, familia: Familia = Familia.TV): MedidasCarregando =
        when (arranjo) {
            ArranjoCarregando.TV -> tv
            ArranjoCarregando.EM_PE -> emPe
            ArranjoCarregando.DEITADO -> deitado
            ArranjoCarregando.COLUNA -> coluna
            // "Só a roda" parte das medidas da família, sem a logo.
            ArranjoCarregando.SO_RODA -> when (familia) {
                Familia.TV -> tv
                Familia.CEL_EM_PE -> emPe
                // The lying-down phone starts from the column measures, whose gap and layout are
                // already vertical.
                Familia.CEL_DEITADO -> coluna
            }.copy(caixaLogo = 0f, larguraLogo = 0f, vao = 0f, emLinha = false)
        }

    /** Largura do monograma = caracteres × [LETRA] × tamanho. */
    private fun larguraTexto(m: MedidasCarregando, escala: Float, caracteres: Int): Float =
        caracteres * LETRA * m.texto * escala

    /** Caixa total (largura, altura) do arranjo. */
    fun tamanho(
        arranjo: ArranjoCarregando,
        familia: Familia,
        escala: Float,
        caracteres: Int
    ): Pair<Float, Float> {
        val m = medidas(arranjo, familia)
        val texto = larguraTexto(m, escala, caracteres)
        val alturaTexto = m.texto * LINHA * escala
        val coluna = m.roda + m.vaoTexto + alturaTexto
        // Largura da logo derivada da sua altura.
        val logoLarga = if (m.caixaLogo == 0f) 0f
        else MarcaEkko.alturaSp(m.tamanhoLogo) * 3.203271f * escala
        val w: Float
        val h: Float
        // Side by side: width adds logo, gap and the wider of wheel or text; height is the taller
        // of logo and the wheel-plus-text column.
        if (m.emLinha) {
            w = m.larguraLogo * escala + m.vao + max(m.roda, texto)
            h = max(m.caixaLogo * escala, coluna)
        } else if (m.caixaLogo == 0f) {
            w = max(m.roda, texto)
            h = coluna
        } else {
            // Stacked: width is the widest piece, height is logo, gap and column summed.
            w = max(logoLarga, max(m.roda, texto))
            h = m.caixaLogo * escala + m.vao + coluna
        }
        return w to h
    }

    /** Tela inteira carregando: ainda sem categorias, carregando e sem erro. */
    fun telaCheia(categorias: Int?, carregando: Boolean, comErro: Boolean): Boolean =
        (categorias == null || categorias == 0) && carregando && !comErro

    /** Ordem de preferência por família: completo primeiro, por último [ArranjoCarregando.SO_RODA]. */
    private fun opcoes(familia: Familia): List<ArranjoCarregando> = when (familia) {
        Familia.TV -> listOf(ArranjoCarregando.TV, ArranjoCarregando.SO_RODA)
        Familia.CEL_EM_PE -> listOf(
            ArranjoCarregando.EM_PE,
            ArranjoCarregando.COLUNA,
            ArranjoCarregando.SO_RODA
        )
        Familia.CEL_DEITADO -> listOf(
            ArranjoCarregando.DEITADO,
            ArranjoCarregando.COLUNA,
            ArranjoCarregando.SO_RODA
        )
    }

    /** O arranjo completo da família, sem medir. */
    fun completo(familia: Familia): ArranjoCarregando = opcoes(familia).first()

    /**
     * Arranjo a usar para um bloco de [caracteres] dentro de [largura]×[altura].
     * Devolve o primeiro que cabe; senão só-a-roda. [comMarca] = false já dá
     * só-a-roda de cara, sem medir.
     */
    fun arranjo(
        familia: Familia,
        largura: Float,
        altura: Float,
        escala: Float,
        caracteres: Int,
        comMarca: Boolean = true
    ): ArranjoCarregando {
        if (!comMarca) return ArranjoCarregando.SO_RODA
        // Candidates are tried from most complete to least; the first whose box fits both
        // dimensions wins.
        for (candidato in opcoes(familia)) {
            val (w, h) = tamanho(candidato, familia, escala, caracteres)
            if (w <= largura && h <= altura) return candidato
        }
        // If nothing fits, SO_RODA is returned without being measured, so it is shown even when it
        // overflows.
        return ArranjoCarregando.SO_RODA
    }
}
