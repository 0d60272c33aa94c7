package com.brirotor.iptv.telas

import kotlin.math.max

/** Medidas, em dp, do cartão de credenciais da tela "Entrar" na TV. */
internal object CartaoEntrarTv {
    /** Largura fixa do cartão. */
    const val LARGURA = 470f

    /** Distância do cartão à borda esquerda. */
    const val ESQUERDA = 110f

    /** Topo do cartão com o teclado fechado. */
    const val TOPO = 100f

    /** Topo do cartão com o teclado aberto. */
    const val TOPO_COM_TECLADO = 84f

    /** Altura mínima do cartão com o teclado fechado. */
    const val ALTURA = 540f

    /** Piso da altura máxima com o teclado aberto. */
    private const val ALTURA_MINIMA_COM_TECLADO = 120f

    fun topo(tecladoAberto: Boolean): Float = if (tecladoAberto) TOPO_COM_TECLADO else TOPO

    fun alturaMinima(tecladoAberto: Boolean = false): Float =
        if (tecladoAberto) 0f else ALTURA

    /**
     * A altura máxima do cartão. Com o teclado aberto, vai até um pouco acima do
     * teclado; fechado, até a folga inferior, nunca abaixo de [ALTURA].
     */
    fun alturaMaxima(alturaTela: Float, escalaTexto: Float, tecladoDp: Float = 0f): Float {
        // Any positive keyboard height switches to the keyboard layout; zero or less uses the
        // closed-keyboard rules.
        if (tecladoDp > 0f) {
            // Example: screen 540, keyboard 300 gives 540 − 300 − 84 − 8 = 148.
            val tetoTecladoDp = (alturaTela - tecladoDp - TOPO_COM_TECLADO - FOLGA_SOBRE_TECLADO)
            // A very tall keyboard would make the ceiling negative; the card never drops below
            // 120.
            return max(ALTURA_MINIMA_COM_TECLADO, tetoTecladoDp)
        }
        // Example: screen 720 at scale 1 gives 720 − 100 − 16 = 604; a shorter screen still gets
        // 540.
        return max(ALTURA, alturaTela - TOPO - folgaInferior(escalaTexto))
    }

    /** A altura máxima do cartão na ativação, que começa mais abaixo. */
    fun alturaMaximaAtivacao(alturaTela: Float, escalaTexto: Float): Float =
        max(0f, alturaTela - TOPO_ATIVACAO - folgaInferior(escalaTexto))

    /** Ar entre o fim do cartão e o rodapé. */
    private const val VAO_ACIMA_DO_RODAPE = 8f

    /** Altura de uma linha do rodapé por unidade de escala do texto. */
    private const val LINHA_DO_RODAPE = 15.6f

    private const val MARGEM_DO_RODAPE = 26f

    /** Ar entre o fim do cartão e a borda de cima do teclado. */
    private const val FOLGA_SOBRE_TECLADO = 8f

    /** Escala de texto até a qual basta a folga fixa [FOLGA_INFERIOR]. */
    private const val ESCALA_SEM_ROLAGEM = 1.5f

    private const val FOLGA_INFERIOR = 16f

    private const val TOPO_ATIVACAO = 116f

    /**
     * Example at scale 2: 26 + 15.6 × 2 + 8 = 65.2, against the fixed 16 up to scale 1.5.
     */
    private fun folgaInferior(escalaTexto: Float): Float =
        when {
            escalaTexto <= ESCALA_SEM_ROLAGEM -> FOLGA_INFERIOR
            // Acima disso, a folga acompanha a altura do rodapé na escala atual.
            else ->
                MARGEM_DO_RODAPE + LINHA_DO_RODAPE * escalaTexto + VAO_ACIMA_DO_RODAPE
        }
}
