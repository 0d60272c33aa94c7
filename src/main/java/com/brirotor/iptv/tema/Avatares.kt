package com.brirotor.iptv.tema

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Cores, feições e geometria dos avatares.
 */
object Avatares {

    /** Pares (início, fim) do degradê de fundo. */
    val cores = listOf(
        0xFF36C6F4L to 0xFF0B8FC4L,
        0xFF2F6BF0L to 0xFF1C45B8L,
        0xFF14B8A6L to 0xFF0E7C70L,
        0xFFF59E0BL to 0xFFC2700AL,
        0xFF8B5CF6L to 0xFF6D28D9L,
        0xFF0EA5E9L to 0xFF0369A1L,
        0xFFEC4899L to 0xFFBE185DL,
        0xFF475569L to 0xFF1E293BL,
        0xFFF97316L to 0xFFC2410CL,
        0xFF22C55EL to 0xFF15803DL,
        0xFFEAB308L to 0xFFA16207L,
        0xFFE2E8F0L to 0xFF94A3B8L,
    )

    /**
     * Number of distinct avatars, equal to the size of the face list, and every index wraps to it.
     */
    const val TOTAL = 30
    /**
     * The face covers 65% of the shorter side by default.
     */
    const val ESCALA_ROSTO = 0.65f
    /**
     * This is multiplied by the scale, so by default the face covers 0.78 of the shorter side.
     */
    const val AMPLIA_ROSTO = 1.2f
    /** Direção do degradê, em graus (0 = para cima, sentido horário). */
    const val ANGULO_DEGRADE = 145.0

    const val BRANCO = 0xFFFFFFFFL
    private const val ACESSORIO_CLARO = 0xFFE2E8F0L
    const val ACESSORIO_ESCURO = 0xFF0F172AL

    private const val VERMELHO = 0xFFE11D48L
    const val OURO = 0xFFFACC15L
    private const val ESCURO = 0xFF111827L
    private const val OURO_ESCURO = 0xFFB45309L

    /** Cor de traço do rosto; alguns ícones de fundo claro usam tinta escura ou vermelha. */
    fun tintaDe(icone: Int): Long = when (normal(icone)) {
        // These indices have light backgrounds, so they take dark ink to keep the contrast.
        10, 22, 23 -> ESCURO
        11 -> VERMELHO
        else -> BRANCO
    }

    /** Acessório claro sobre o fundo escuro do índice 7; escuro nos demais. */
    fun corDoAcessorio(icone: Int): Long =
        if (normal(icone) % cores.size == 7) ACESSORIO_CLARO else ACESSORIO_ESCURO

    /** Fundos a partir do índice 10 usam ouro escuro na coroa. */
    fun corDaCoroa(icone: Int): Long =
        if (normal(icone) % cores.size >= 10) OURO_ESCURO else OURO

    /**
     * Needs exactly TOTAL entries, because feicaoDe indexes it with normal() and has no modulo.
     */
    private val feicoes = listOf(
        Feicao(Olhos.PONTO, Boca.SORRISO, Acessorio.NENHUM),
        Feicao(Olhos.ANEL, Boca.RISO, Acessorio.NENHUM),
        Feicao(Olhos.PISCA, Boca.LINGUA, Acessorio.BOCHECHAS),
        Feicao(Olhos.FELIZ, Boca.RISO, Acessorio.NENHUM),
        Feicao(Olhos.PONTO, Boca.OH, Acessorio.OCULOS),
        Feicao(Olhos.PONTO, Boca.SORRISO, Acessorio.BONE),
        Feicao(Olhos.ESTRELA, Boca.RISO, Acessorio.COROA),
        Feicao(Olhos.TRACO, Boca.RETA, Acessorio.FONE),
        Feicao(Olhos.FELIZ, Boca.RISO_ESCURO, Acessorio.NENHUM),
        Feicao(Olhos.ANEL, Boca.SORRISO, Acessorio.LACO),
        Feicao(Olhos.PONTO, Boca.PEQUENA, Acessorio.BIGODE),
        Feicao(Olhos.PISCA, Boca.SORRISO, Acessorio.NENHUM),
        Feicao(Olhos.FELIZ, Boca.RISO, Acessorio.COROA),
        Feicao(Olhos.PISCA, Boca.SORRISO, Acessorio.BONE),
        Feicao(Olhos.PONTO, Boca.RISO, Acessorio.OCULOS),
        Feicao(Olhos.ANEL, Boca.OH, Acessorio.NENHUM),
        Feicao(Olhos.FELIZ, Boca.LINGUA, Acessorio.LACO),
        Feicao(Olhos.TRACO, Boca.SORRISO, Acessorio.FONE),
        Feicao(Olhos.PONTO, Boca.TRISTE, Acessorio.NENHUM),
        Feicao(Olhos.ANEL, Boca.RISO, Acessorio.BONE),
        Feicao(Olhos.PISCA, Boca.RISO, Acessorio.OCULOS),
        Feicao(Olhos.ESTRELA, Boca.SORRISO, Acessorio.NENHUM),
        Feicao(Olhos.FELIZ, Boca.SORRISO, Acessorio.LACO),
        Feicao(Olhos.PONTO, Boca.RISO, Acessorio.COROA),
        Feicao(Olhos.TRACO, Boca.RISO_ESCURO, Acessorio.NENHUM),
        Feicao(Olhos.ESTRELA, Boca.RISO, Acessorio.FONE),
        Feicao(Olhos.ANEL, Boca.SORRISO, Acessorio.COROA),
        Feicao(Olhos.BRAVO, Boca.ONDA, Acessorio.NENHUM),
        Feicao(Olhos.DORMINDO, Boca.PEQUENA, Acessorio.NENHUM),
        Feicao(Olhos.CORACAO, Boca.SORRISO, Acessorio.BOCHECHAS),
    )

    /** Índice normalizado em 0 until [TOTAL], aceitando negativos. */
    fun normal(icone: Int): Int = ((icone % TOTAL) + TOTAL) % TOTAL

    /** Cor do quadrado (início, fim) do ícone. */
    fun corDe(icone: Int): Pair<Long, Long> = cores[normal(icone) % cores.size]

    /**
     * Safe only while the face list has TOTAL entries.
     */
    fun feicaoDe(icone: Int): Feicao = feicoes[normal(icone)]

    /** Primeiro ícone que nenhum dos [usados] tem; com todos ocupados devolve 0. */
    fun sugestao(usados: Collection<Int>): Int {
        // Normalising first means 31 and 1 count as the same icon taken.
        val ja = usados.map { normal(it) }.toSet()
        // With all 30 in use it falls back to 0, so the suggestion can repeat an existing icon.
        return (0 until TOTAL).firstOrNull { it !in ja } ?: 0
    }

    /** Pontas (início x, y, fim x, y) do degradê no ângulo [ANGULO_DEGRADE]. */
    fun pontasDoDegrade(largura: Float, altura: Float): FloatArray {
        // At 145° the gradient runs toward the bottom right, with dx about 0.57 and dy about 0.82.
        val rad = Math.toRadians(ANGULO_DEGRADE)
        val dx = sin(rad).toFloat()
        val dy = -cos(rad).toFloat()
        // Half the box projected onto the direction puts the ends on the corners, e.g. 100×100
        // gives meio ≈ 69.8.
        val meio = (abs(largura * dx) + abs(altura * dy)) / 2f
        val cx = largura / 2f
        val cy = altura / 2f
        return floatArrayOf(cx - dx * meio, cy - dy * meio, cx + dx * meio, cy + dy * meio)
    }

    /** Quadro do rosto centralizado: (lado, x, y), com o lado escalado por [escala]. */
    fun quadroDoRosto(largura: Float, altura: Float, escala: Float): Triple<Float, Float, Float> {
        // It uses the shorter side so the face fits inside wide or tall boxes.
        val lado = min(largura, altura) * escala
        // The offsets centre the square and can be negative when the scale is above 1.
        return Triple(lado, (largura - lado) / 2f, (altura - lado) / 2f)
    }
}
