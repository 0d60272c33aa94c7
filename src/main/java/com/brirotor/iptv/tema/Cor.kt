package com.brirotor.iptv.tema

import androidx.compose.ui.graphics.Color

/** Paleta de cores da interface. */
object Cor {
    val Ciano          = Color(0xFF36C6F4)
    val CianoEscuro    = Color(0xFF0B8FC4)
    val Tinta          = Color(0xFF052038)
    val Fundo          = Color(0xFF06223F)
    val FundoMeio      = Color(0xFF0A3D7E)
    val FundoAlto      = Color(0xFF0E5AB0)
    val FundoAzulCarregar = Color(0xFF0E4A96)
    val Card           = Color(0xFF103E7E)
    val Card2          = Color(0xFF0C3570)
    val Texto          = Color(0xFFF1F6FF)
    /**
     * The high byte is alpha: 0xAD is about 68% opacity, 0x73 about 45%, over the same text tone.
     */
    val TextoSuave     = Color(0xADF1F6FF)
    val TextoFraco     = Color(0x73F1F6FF)
    val Rotulo         = Color(0xFFAFC6E6)
    /**
     * The label tone at 0x38 alpha, about 22%, for thin dividers.
     */
    val Linha          = Color(0x38AFC6E6)
    val Erro           = Color(0xFFFF8A8F)
    /**
     * The background colour at 0xB8 alpha, about 72%, for translucent panels.
     */
    val Vidro          = Color(0xB806223F)
}
