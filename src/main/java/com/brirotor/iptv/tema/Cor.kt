/*
 * Holds the interface palette as fixed ARGB colors; some entries reuse another entry's RGB with a
 * lower alpha byte.
 */
package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.Color

/** Paleta de cores da interface. */
object Cor {
    val ciano          = Color(0xFF36C6F4)
    val cianoEscuro    = Color(0xFF0B8FC4)
    val tinta          = Color(0xFF052038)
    val fundo          = Color(0xFF06223F)
    val fundoMeio      = Color(0xFF0A3D7E)
    val fundoAlto      = Color(0xFF0E5AB0)
    val fundoAzulCarregar = Color(0xFF0E4A96)
    val card           = Color(0xFF103E7E)
    val card2          = Color(0xFF0C3570)
    /** Fundo das miniaturas ainda sem imagem: mais fundo que o cartao. */
    val raso           = Color(0xFF082A55)
    val texto          = Color(0xFFF1F6FF)
    /**
     * Texto's RGB at alpha 0xAD, 173 of 255, about 68% opaque.
     */
    val textoSuave     = Color(0xADF1F6FF)
    val textoFraco     = Color(0x73F1F6FF)
    val rotulo         = Color(0xFFAFC6E6)
    /**
     * Rotulo's RGB at about 22% opacity.
     */
    val linha          = Color(0x38AFC6E6)
    val erro           = Color(0xFFFF8A8F)
    /**
     * Fundo's RGB at alpha 0xB8, about 72% opaque.
     */
    val vidro          = Color(0xB806223F)
}
