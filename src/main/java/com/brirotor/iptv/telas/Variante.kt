package com.brirotor.iptv.telas

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

/**
 * As medidas visuais que variam entre o celular e a TV.
 */
internal class Variante(
    val tv: Boolean,

    // Tamanho e cantos do ladrilho.
    val tile: Dp,
    val cantosTile: Dp,

    // Aparência da lista e do rodapé.
    val cantos: Dp,
    val padding: Dp,
    val espaco: Dp,
    val brilho: Dp,

    // Tamanho do texto, em sp.
    val titulo: Int,
    val tituloPeso: FontWeight,
    val desc: Int,
    val linha: Float,
    val botao: Int,

    // Tamanho da pílula do botão.
    val pilulaH: Dp,
    val pilulaV: Dp,

    // Espaços usados pelo botão no rodapé.
    val margemTitulo: Dp,
    val margemBotao: Dp,
    val mais: Dp,

    /** Fator de escala dos botões e símbolos; depende do aparelho. */
    val rosto: Float
)
