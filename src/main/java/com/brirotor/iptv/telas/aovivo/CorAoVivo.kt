package com.brirotor.iptv.telas.aovivo

import androidx.compose.ui.graphics.Color

/** Cores locais do Ao Vivo. */
object CorAoVivo {
    // Topo / logo
    val Ouro = Color(0xFFF5C542)
    val OuroTinta = Color(0xFF3A2A00)
    val Vermelho = Color(0xFFE5484D)
    val LogoClaro = Color(0xFF1A6FD0)

    // Bordas / trilhos
    val BordaLembrar = Color(0x4DAFC6E6)
    val Trilho = Color(0x33AFC6E6)
    val BarraFraca = Color(0x8CF1F6FF)
    val TextoProg = Color(0x99F1F6FF)
    val TextoProgSel = Color(0xBF052038)
    val CatFraca = Color(0xB8F1F6FF)

    // Vidros translúcidos
    val Vidro06 = Color(0x0FF1F6FF)
    val Vidro10 = Color(0x1AF1F6FF)
    val Vidro12 = Color(0x1FF1F6FF)

    // Guia
    val GuiaAgora = Color(0x2E36C6F4)
    val GuiaFuturo = Color(0x59103E7E)
    val GuiaCanal = Color(0x8C103E7E)
    val GuiaCartao = Color(0x80103E7E)
    val ChipFundo = Color(0x2436C6F4)
    val ChipBorda = Color(0x5936C6F4)

    // Rodapé / navegação
    val Rodape = Color(0xF504162A)
    val BotaoEscuro = Color(0xB306223F)
    val BordaEscura = Color(0x40AFC6E6)
    /**
     * Alpha 0xCC is 80% opacity.
     */
    val Escurecer = Color(0xCC041629)
}
