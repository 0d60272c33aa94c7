package com.brirotor.iptv.tema

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * A geometria das utilidades herdadas do CSS: raios de degradê, faixa escalada, perímetro,
 * borda tracejada e halo.
 */
object GeometriaCss {
    private const val RAIZ2 = 1.4142135f

    /**
     * Os raios de um degradê centrado em ([cx], [cy]) que alcança o canto mais distante: um círculo
     * com o mesmo raio nos dois eixos, ou uma elipse com cada eixo multiplicado por √2.
     */
    fun raios(largura: Float, altura: Float, cx: Float, cy: Float, circulo: Boolean): Pair<Float, Float> {
        // The distance from the centre to the farthest edge on each axis, whether the centre lies
        // inside or outside the box.
        val dx = max(abs(cx), abs(largura - cx))
        val dy = max(abs(cy), abs(altura - cy))
        if (circulo) {
            val r = hypot(dx, dy)
            return r to r
        }
        // A 1:1 ellipse scaled by √2 reaches the corner just as the circle does.
        return (dx * RAIZ2) to (RAIZ2 * dy)
    }

    /**
     * O deslocamento e a altura da faixa visível quando a [altura] é escalada por [k] em torno de
     * [centroY].
     */
    fun faixaNaEscala(altura: Float, centroY: Float, k: Float): Pair<Float, Float> {
        // Example: altura 100, centroY 50, k 2 gives a shift of 25 and a height of 50.
        return (centroY - centroY / k) to (altura / k)
    }

    /** Perímetro do retângulo com cantos de raio [raio], limitado à metade do lado menor. */
    fun perimetro(largura: Float, altura: Float, raio: Float): Float {
        // Clamping r keeps the straight segments from going negative.
        val r = raio.coerceIn(0f, min(largura, altura) / 2f)
        return 2f * (largura - 2f * r) + 2f * (altura - 2f * r) + 2f * PI.toFloat() * r
    }

    /**
     * As medidas de uma borda tracejada do CSS: traço e vão em múltiplos da [largura], com o vão
     * ajustado para que um número inteiro de traços ocupe o [comprimento].
     *
     * @return os `floatArrayOf(traço, vão)`; ou `null` se a largura não for positiva ou o
     *   comprimento não comportar dois traços.
     */
    fun tracejado(largura: Float, larguraDp: Float, comprimento: Float): FloatArray? {
        if (largura <= 0f) return null
        // Bordas a partir de 3dp contam como grossas: traço 2× e vão 1× a largura; as finas, 3× e 2×.
        val grossa = larguraDp >= 3f
        val traco = (if (grossa) 2f else 3f) * largura
        val vao = (if (grossa) 1f else 2f) * largura
        if (comprimento <= traco * 2f) return null
        // Example: comprimento 100, traco 3, vao 2 gives floor(102/5)=20 traços and a gap of
        // (100-60)/20 = 2.
        val vaosInteiros = floor((comprimento + vao) / (traco + vao))
        var vaoCaber = (comprimento - vaosInteiros * traco) / vaosInteiros
        // Com um traço a mais, se o vão ficar ao menos tão próximo do desejado, fica essa contagem.
        val vaosAcima = vaosInteiros + 1f
        val vaoAcima = (comprimento - vaosAcima * traco) / vaosAcima
        // vaoAcima must stay positive so the traços never overlap.
        if (vaoAcima > 0f && abs(vaoAcima - vao) <= abs(vaoCaber - vao)) vaoCaber = vaoAcima
        return floatArrayOf(traco, vaoCaber)
    }

    /**
     * O afastamento do halo (metade da [largura] somada a [afastar]) e esse afastamento somado ao
     * [raio].
     */
    fun halo(largura: Float, afastar: Float, raio: Float): Pair<Float, Float> {
        val a = largura / 2f + afastar
        return a to (raio + a)
    }
}
