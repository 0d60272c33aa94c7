package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.tema.EscalaTexto

/**
 * Regras PURAS da grade de VOD (filmes e séries).
 * Decide quantas colunas a grade terá, como as categorias aparecem e se a
 * sinopse aparece, a partir da FAMÍLIA de dispositivo e da escala de texto.
 */
object GradeVod {

    /**
     * Nº de colunas da grade. Na TV, escalas de texto maiores usam MENOS colunas.
     */
    fun colunas(f: Familia, e: EscalaTexto): Int = when (f) {
        // TV: 6 colunas; 5 a partir de 125%, 4 a partir de 200%.
        Familia.TV -> if (e.pct >= 200) 4 else if (e.pct >= 125) 5 else 6
        // On a landscape phone the column count does not depend on text scale.
        Familia.CEL_DEITADO -> 6
        Familia.CEL_EM_PE -> 3
    }

    /**
     * Celular em pé usa chips; nos demais, botão se a escala pede categorias
     * compactas, senão a lista lateral.
     */
    fun modoCategorias(f: Familia, e: EscalaTexto): ModoCategorias = when {
        // On a portrait phone chips always win, even when the scale asks for compact categories.
        f == Familia.CEL_EM_PE -> ModoCategorias.CHIPS
        e.categoriasCompactas -> ModoCategorias.BOTAO
        else -> ModoCategorias.LATERAL
    }

    /** Se a sinopse aparece na grade (a escala pode escondê-la). */
    fun mostraSinopse(e: EscalaTexto): Boolean = !e.escondeSinopse
}
