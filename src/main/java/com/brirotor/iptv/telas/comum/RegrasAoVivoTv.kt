package com.brirotor.iptv.telas.comum

/**
 * Regras puras do Ao vivo na tv.
 */
object RegrasAoVivoTv {
    /** Máximo de programas em "A seguir". */
    const val MAX_A_SEGUIR = 6

    /**
     * Selo de tempo de um programa da lista: o PRIMEIRO mostra quanto falta,
     * em minutos, formatado com [emModelo]; os demais mostram a duração total.
     */
    fun selo(p: Programa, agora: Long, primeiro: Boolean, emModelo: String): String {
        return if (primeiro) {
            // Rounds up, so 61 seconds left shows 2 minutes. A program that has already started
            // shows 0, never a negative value.
            val m = kotlin.math.ceil((p.inicio - agora) / 60.0).toLong().coerceAtLeast(0)
            String.format(emModelo, GradeEpg.duracao(m))
        } else {
            // Integer division truncates, so a 5459 second program counts as 90 minutes.
            GradeEpg.duracao((p.fim - p.inicio) / 60)
        }
    }

    /**
     * Conta quantas linhas cabem, somadas ao cabeçalho, sem passar de [max].
     */
    fun quantosCabem(cabecalho: Int, linhas: List<Int>, max: Int): Int {
        var usado = cabecalho
        var n = 0
        for (h in linhas) {
            // Stops at the first row that overflows, even if a later, shorter row would fit. For
            // example, header 40, rows 30, 50, 10 and max 100 gives 1.
            if (usado + h > max) break
            usado += h
            n++
        }
        return n
    }

    /**
     * Liga a grade de programação quando [pct] é 200 ou mais.
     */
    fun gradeNaTv(pct: Int): Boolean = pct >= 200

    /** Código da tecla Menu. */
    private const val TECLA_MENU = 82

    /**
     * Teto da altura da prévia em dp: menor quanto maior o [pct].
     */
    fun tetoPreviaDp(pct: Int): Int = when {
        // Thresholds are checked from highest down. In the reverse order, 150 would match 125
        // first.
        pct >= 150 -> 250
        pct >= 125 -> 260
        else -> 270
    }

    /**
     * Altura 16:9 para a [largura], limitada ao [teto].
     */
    fun alturaPrevia(largura: Int, teto: Int): Int = minOf(largura * 9 / 16, teto)

    /**
     * Teclas de OK: DPAD_CENTER, ENTER e NUMPAD_ENTER.
     */
    private val TECLAS_OK = setOf(23, 66, 160)
    /** True se a tecla abre o menu do cartão: Menu sempre, OK só com repetição. */
    fun abreMenuDoCartao(codigo: Int, repeticoes: Int): Boolean =
        codigo == TECLA_MENU || (codigo in TECLAS_OK && repeticoes > 0)
}
