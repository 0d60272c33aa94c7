package com.brirotor.iptv.telas.comum

/** A parte visível de uma logo: o retângulo que contém os pixels não transparentes. */
object FaixaLogo {
    /**
     * O menor retângulo com todos os pixels de alfa diferente de zero dos [pixels] (ARGB, linha a
     * linha). Uma imagem toda transparente devolve a imagem inteira.
     */
    fun opaca(largura: Int, altura: Int, pixels: IntArray): RecorteLogo {
        // Bounds start inverted, so the first opaque pixel sets all four.
        var x0 = largura; var y0 = altura; var x1 = -1; var y1 = -1
        for (y in 0 until altura) {
            for (x in 0 until largura) {
                // ushr leaves alpha as 0..255, and zero means fully transparent.
                if (pixels[y * largura + x] ushr 24 == 0) continue
                if (x < x0) x0 = x
                if (x > x1) x1 = x
                if (y < y0) y0 = y
                // Rows are visited top to bottom, so the last opaque row found is the bottom edge.
                y1 = y
            }
        }
        // x1 still at -1 means no opaque pixel was seen.
        if (x1 < 0) return RecorteLogo(0, 0, largura, altura)
        // Bounds are inclusive: x0 2 and x1 5 give width 4.
        return RecorteLogo(x0, y0, x1 - x0 + 1, y1 - y0 + 1)
    }
}
