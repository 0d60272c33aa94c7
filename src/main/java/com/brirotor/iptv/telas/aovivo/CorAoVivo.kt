/*
 * Live-section palette, built like the settings one from 0xAARRGGBB literals; several entries
 * reuse one RGB base with different alpha.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.ui.graphics.Color

/** Cores locais do Ao Vivo. */
object CorAoVivo {
    // Topo / logo
    val ouro = Color(0xFFF5C542)
    val ouroTinta = Color(0xFF3A2A00)
    val vermelho = Color(0xFFE5484D)
    val logoClaro = Color(0xFF1A6FD0)

    // Bordas / trilhos
    val bordaLembrar = Color(0x4DAFC6E6)
    val trilho = Color(0x33AFC6E6)
    val barraFraca = Color(0x8CF1F6FF)
    val textoProg = Color(0x99F1F6FF)
    val textoProgSel = Color(0xBF052038)
    val catFraca = Color(0xB8F1F6FF)

    // Vidros translúcidos
    val vidro06 = Color(0x0FF1F6FF)
    /**
     * The vidro suffix tracks alpha: 0x0F is 15/255 ≈ 6%, 0x1A is 26/255 ≈ 10%, 0x1F is 31/255 ≈
     * 12%.
     */
    val vidro10 = Color(0x1AF1F6FF)
    val vidro12 = Color(0x1FF1F6FF)

    // Guia
    val guiaAgora = Color(0x2E36C6F4)
    val guiaFuturo = Color(0x59103E7E)
    val guiaCanal = Color(0x8C103E7E)
    val guiaCartao = Color(0x80103E7E)
    val chipFundo = Color(0x2436C6F4)
    val chipBorda = Color(0x5936C6F4)

    // Rodapé / navegação
    val rodape = Color(0xF504162A)
    /**
     * Same value as CorAjustes.voltarFundo, but defined separately.
     */
    val botaoEscuro = Color(0xB306223F)
    val bordaEscura = Color(0x40AFC6E6)
    /**
     * Alpha 0xCC is 204/255, 80% opaque.
     */
    val escurecer = Color(0xCC041629)
}
