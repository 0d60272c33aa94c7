/*
 * Turns one face setting into an ordered list of drawing steps for eyes, mouth and one accessory,
 * to be run later inside a DrawScope. Shapes are written in a 100×100 face space, and every point
 * is mapped to the screen as x*k+ox, y*k+oy, while widths and radii are scaled by k alone. All
 * helpers append to the shared list passos, so the order of calls is the paint order: headphones
 * or cheeks first, then eyes, then mouth, then any accessory drawn on top. Paths, points and
 * strokes are built here once, so the steps only issue draw calls.
 */
package com.brirotor.iptv.tema

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Monta os passos de desenho do rosto (olhos, boca e acessórios).
 *
 * As coordenadas são de um rosto de 100×100 unidades, deslocado por
 * ([ox], [oy]) e escalado por [k]. Cada passo é desenhado depois, na ordem
 * da lista.
 */

// Onde fica cada olho: x do esquerdo, x do direito e a altura dos dois.
private const val OLHO_Y = 42f
/**
 * The two eyes sit 16 units either side of the face centre at x=50, so the left and right shapes
 * mirror each other.
 */
private const val OLHO_E = 34f
private const val OLHO_D = 66f

/**
 * The caller must run the steps in list order, because later steps paint over earlier ones.
 * Example with k=2, ox=10, oy=0: the eye centre (34, 42) lands at (78, 84), and a stroke width of
 * 5 becomes 10 pixels.
 */
fun prepararRosto(
    f: Feicao,
    c: CoresDoRosto,
    ox: Float,
    oy: Float,
    k: Float,
): List<DrawScope.() -> Unit> {
    // The value 8 is only the starting capacity; the list grows if more steps are added.
    val passos = ArrayList<DrawScope.() -> Unit>(8)
    val tinta = c.tinta

    // Converte um ponto do rosto de 100×100 para a posição real na tela.
    fun ponto(x: Float, y: Float): Offset = Offset(x * k + ox, y * k + oy)

    // Traço com pontas e cantos arredondados.
    fun traco(largura: Float) = Stroke(largura * k, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // Each call returns a new Path, so calling riso() twice gives two independent paths.
    fun caminho(bloco: Path.() -> Unit): Path {
        val path = Path()
        path.bloco()
        return path
    }

    // These local extensions use the same mapping as ponto, so path points and plain points stay
    // aligned.
    fun Path.moverPara(x: Float, y: Float) {
        moveTo(x * k + ox, y * k + oy)
    }

    fun Path.linhaPara(x: Float, y: Float) {
        lineTo(x * k + ox, y * k + oy)
    }

    fun Path.quadraticaPara(cx: Float, cy: Float, x: Float, y: Float) {
        quadraticTo(cx * k + ox, cy * k + oy, x * k + ox, y * k + oy)
    }

    fun Path.cubicaPara(c1x: Float, c1y: Float, c2x: Float, c2y: Float, x: Float, y: Float) {
        cubicTo(ox + c1x * k, oy + c1y * k, ox + c2x * k, oy + c2y * k, ox + x * k, oy + y * k)
    }

    fun preencher(path: Path, cor: Color) {
        passos.add { drawPath(path, cor) }
    }

    fun contornar(path: Path, cor: Color, largura: Float) {
        // The Stroke is created now, outside the lambda, so drawing does not allocate it again.
        val s = traco(largura)
        passos.add { drawPath(path, cor, style = s) }
    }

    fun bola(cor: Color, raio: Float, x: Float, y: Float) {
        val o = ponto(x, y)
        // Only the radius is scaled here, because the centre has already been mapped by ponto.
        passos.add { drawCircle(cor, raio * k, o) }
    }

    fun linha(cor: Color, x0: Float, y0: Float, x1: Float, y1: Float, largura: Float) {
        val a = ponto(x0, y0)
        val b = ponto(x1, y1)
        passos.add { drawLine(cor, a, b, largura * k, StrokeCap.Round) }
    }

    // Arco para cima.
    fun olhoFeliz(cx: Float) {
        // The ends are at y=46 and the control point at y=34, so the curve peaks at
        // 0.25·46+0.5·34+0.25·46 = 40, just above OLHO_Y.
        contornar(caminho {
            moverPara(cx - 8f, 46f)
            quadraticaPara(cx, 34f, cx + 8f, 46f)
        }, tinta, 5f)
    }

    // Arco para baixo.
    fun olhoDormindo(cx: Float) {
        // This mirrors olhoFeliz: with ends at 40 and the control at 50, the lowest point is at
        // y=45.
        contornar(caminho {
            moverPara(cx - 8f, 40f)
            quadraticaPara(cx, 50f, cx + 8f, 40f)
        }, tinta, 5f)
    }

    // Círculo com a pupila um pouco deslocada.
    fun olhoAnel(cx: Float) {
        bola(tinta, 10f, cx, OLHO_Y)
        // The pupil is offset by about 1.8 units and has radius 5, so it stays inside the outer
        // circle of radius 10.
        bola(CoresRosto.pupila, 5f, cx + 1.5f, 43f)
    }

    fun olhoTraco(cx: Float) {
        linha(tinta, cx - 8f, OLHO_Y, cx + 8f, OLHO_Y, 6f)
    }

    // Estrela de cinco pontas: alterna raio externo e interno.
    fun estrela(cx: Float) {
        preencher(caminho {
            // Ten vertices are 36° apart. Even indices use radius 10 and odd ones 4.5. With screen
            // y growing downward, i=0 at -π/2 is the top tip, at (cx, 32).
            for (i in 0 until 10) {
                val raio = if (i % 2 == 0) 10f else 4.5f
                val ang = i * PI / 5 - PI / 2
                val x = cx + (raio * cos(ang)).toFloat()
                val y = (raio * sin(ang)).toFloat() + OLHO_Y
                if (i == 0) moverPara(x, y) else linhaPara(x, y)
            }
            // Closing joins the last inner vertex back to the top tip.
            close()
        }, tinta)
    }

    // Dois lóbulos em cima e a ponta embaixo.
    fun coracao(cx: Float) {
        preencher(caminho {
            // The shape starts at the bottom tip, curves up the left side to the middle dip at
            // (cx, 38), then comes down the right side back to the tip.
            moverPara(cx, 50f)
            cubicaPara(cx - 12f, 42f, cx - 9f, 32f, cx, 38f)
            cubicaPara(cx + 9f, 32f, cx + 12f, 42f, cx, 50f)
            close()
        }, tinta)
    }

    // Boca aberta: borda reta em cima e fundo arredondado.
    fun riso(): Path = caminho {
        // The mouth spans x 30–70, with its flat top at y=60 and its rounded bottom reaching y=84.
        moverPara(30f, 60f)
        linhaPara(70f, 60f)
        quadraticaPara(70f, 84f, 50f, 84f)
        quadraticaPara(30f, 84f, 30f, 60f)
        close()
    }

    fun sorriso() {
        contornar(caminho {
            moverPara(30f, 62f)
            quadraticaPara(50f, 80f, 70f, 62f)
        }, tinta, 7f)
    }

    // Acessórios que ficam por baixo dos olhos e da boca.
    when (f.acessorio) {
        // The band's cubic peaks at 0.125·50+0.375·6+0.375·6+0.125·50 = 17. The two 14×24 ear cups
        // start at x=9 and x=77, so they are centred on x=16 and x=84, near the band's ends.
        Acessorio.FONE -> {
            contornar(caminho {
                moverPara(17f, 50f)
                cubicaPara(17f, 6f, 83f, 6f, 83f, 50f)
            }, c.acessorio, 6f)
            val e = ponto(9f, 38f)
            val d = ponto(77f, 38f)
            val t = Size(14f * k, 24f * k)
            val r = CornerRadius(k * 5f)
            passos.add {
                drawRoundRect(c.acessorio, e, t, r)
                drawRoundRect(c.acessorio, d, t, r)
            }
        }
        // Cheeks are added before the eyes so the eyes paint over them.
        Acessorio.BOCHECHAS -> {
            bola(CoresRosto.bochecha, 7f, 22f, 58f)
            bola(CoresRosto.bochecha, 7f, 78f, 58f)
        }
        else -> Unit
    }

    when (f.olhos) {
        Olhos.PONTO -> {
            bola(tinta, 7f, OLHO_E, OLHO_Y)
            bola(tinta, 7f, OLHO_D, OLHO_Y)
        }
        Olhos.ANEL -> {
            olhoAnel(OLHO_E)
            olhoAnel(OLHO_D)
        }
        Olhos.FELIZ -> {
            olhoFeliz(OLHO_E)
            olhoFeliz(OLHO_D)
        }
        // A wink: a plain dot on the left and a happy arc on the right.
        Olhos.PISCA -> {
            bola(tinta, 7f, OLHO_E, OLHO_Y)
            olhoFeliz(OLHO_D)
        }
        Olhos.ESTRELA -> {
            estrela(OLHO_E)
            estrela(OLHO_D)
        }
        Olhos.TRACO -> {
            olhoTraco(OLHO_E)
            olhoTraco(OLHO_D)
        }
        Olhos.DORMINDO -> {
            olhoDormindo(OLHO_E)
            olhoDormindo(OLHO_D)
        }
        // Angry eyes are smaller (radius 6) and sit lower (y=45) than the dot eyes.
        Olhos.BRAVO -> {
            bola(tinta, 6f, OLHO_E, 45f)
            bola(tinta, 6f, OLHO_D, 45f)

            // Sobrancelhas em diagonal sobre os olhos.
            linha(tinta, 24f, 31f, 41f, 37f, 5f)
            // This brow mirrors the left one around x=50 (24↔76, 41↔59), so both inner ends are
            // lower at y=37.
            linha(tinta, 59f, 37f, 76f, 31f, 5f)
        }
        Olhos.CORACAO -> {
            coracao(OLHO_E)
            coracao(OLHO_D)
        }
    }

    when (f.boca) {
        Boca.SORRISO -> {
            sorriso()
        }
        Boca.RETA -> {
            linha(tinta, 34f, 66f, 66f, 66f, 7f)
        }
        Boca.RISO -> {
            preencher(riso(), tinta)
        }
        Boca.RISO_ESCURO -> {
            // Primeiro o fundo escuro da boca, depois a faixa dos dentes por cima.
            preencher(riso(), CoresRosto.garganta)
            // The tooth strip is drawn after the dark mouth. It is inset one unit from each side,
            // and its bottom edge is narrower, so the dark fill still shows around it.
            preencher(caminho {
                moverPara(31f, 60f)
                linhaPara(69f, 60f)
                linhaPara(68f, 65f)
                linhaPara(32f, 65f)
                close()
            }, tinta)
        }
        Boca.OH -> {
            // An open ring: radius 6, stroked 5 units wide, centred below the eyes.
            val centro = ponto(50f, 68f)
            val eixo = traco(5f)
            passos.add { drawCircle(tinta, k * 6f, centro, style = eixo) }
        }
        Boca.TRISTE -> {
            // The control point is above the ends, so the curve bows upward. Its top is at
            // (72+2·58+72)/4 = 65.
            contornar(caminho {
                moverPara(34f, 72f)
                quadraticaPara(50f, 58f, 66f, 72f)
            }, tinta, 7f)
        }
        Boca.LINGUA -> {
            // A língua vem antes, para o sorriso ficar por cima.
            bola(CoresRosto.rosa, 6f, 55f, 74f)
            sorriso()
        }
        Boca.ONDA -> {
            // A zigzag of four segments, 9 units apart, moving between y=69 and y=63.
            contornar(caminho {
                moverPara(32f, 69f)
                linhaPara(41f, 63f)
                linhaPara(50f, 69f)
                linhaPara(59f, 63f)
                linhaPara(68f, 69f)
            }, tinta, 5f)
        }
        Boca.PEQUENA -> {
            contornar(caminho {
                moverPara(41f, 70f)
                quadraticaPara(50f, 77f, 59f, 70f)
            }, tinta, 6f)
        }
    }

    // Acessórios que ficam por cima do rosto.
    when (f.acessorio) {
        // A crown with three points at x=33, 50 and 67; the middle one is tallest, reaching y=6.
        Acessorio.COROA -> {
            preencher(caminho {
                moverPara(33f, 24f)
                linhaPara(33f, 10f)
                linhaPara(41.5f, 17f)
                linhaPara(50f, 6f)
                linhaPara(58.5f, 17f)
                linhaPara(67f, 10f)
                linhaPara(67f, 24f)
                close()
            }, c.coroa)
        }
        // The cap dome runs from x=26 to 74 and tops out at y=6.
        Acessorio.BONE -> {
            preencher(caminho {
                moverPara(26f, 28f)
                quadraticaPara(28f, 6f, 50f, 6f)
                quadraticaPara(72f, 6f, 74f, 28f)
                close()
            }, c.acessorio)
            // Aba do boné.
            val o = ponto(56f, 23f)
            // The 36-unit brim starts at x=56 and extends to x=92, so it sticks out to the right.
            val t = Size(36f * k, 7f * k)
            val r = CornerRadius(3.5f * k)
            passos.add { drawRoundRect(c.acessorio, o, t, r) }
        }
        Acessorio.LACO -> {
            // The two triangles meet at (50, 16) and open outward, to x=37 and x=63.
            preencher(caminho {
                moverPara(50f, 16f)
                linhaPara(37f, 8f)
                linhaPara(37f, 24f)
                close()
            }, CoresRosto.rosa)
            preencher(caminho {
                moverPara(50f, 16f)
                linhaPara(63f, 8f)
                linhaPara(63f, 24f)
                close()
            }, CoresRosto.rosa)
            // O nó no centro, ligando as duas abas.
            bola(CoresRosto.rosa, 4f, 50f, 16f)
        }
        // Each lens is a ring of radius 12 around an eye centre, so the lenses span x 22–46 and
        // 54–78.
        Acessorio.OCULOS -> {
            val e = ponto(OLHO_E, OLHO_Y)
            val d = ponto(OLHO_D, OLHO_Y)
            val eixo = traco(5f)
            passos.add {
                drawCircle(c.acessorio, k * 12f, e, style = eixo)
                drawCircle(c.acessorio, k * 12f, d, style = eixo)
            }
            // Ponte ligando os dois aros.
            val pe = ponto(46f, OLHO_Y)
            val pd = ponto(54f, OLHO_Y)
            passos.add { drawLine(c.acessorio, pe, pd, strokeWidth = k * 5f) }
        }
        Acessorio.BIGODE -> {
            // The path starts at the middle, makes a loop out to x=28 and back, then a loop out to
            // x=72, ending at the start point.
            preencher(caminho {
                moverPara(50f, 58f)
                // Lado esquerdo
                quadraticaPara(40f, 52f, 28f, 60f)
                quadraticaPara(40f, 66f, 50f, 61f)
                // Lado direito
                quadraticaPara(60f, 66f, 72f, 60f)
                quadraticaPara(60f, 52f, 50f, 58f)
                close()
            }, CoresRosto.bigode)
        }
        else -> Unit
    }

    // The returned list holds the lambdas in paint order. Only the accessory matching f.acessorio
    // adds steps, in whichever of the two accessory blocks handles it.
    return passos
}
