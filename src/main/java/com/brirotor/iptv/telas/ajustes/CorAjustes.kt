/*
 * Settings palette as a singleton of Compose Color values, each built from a 0xAARRGGBB literal
 * whose top byte is alpha; callers only read these properties.
 */
package com.brirotor.iptv.telas.ajustes

import androidx.compose.ui.graphics.Color

/** Cores locais dos ajustes. */
object CorAjustes {
    // Fundos / trilhos
    val dialogo = Color(0xFF0C2D58)
    /**
     * Alpha 0xB8 is 184/255, about 72% opaque, so content beneath stays faintly visible.
     */
    val escurecer = Color(0xB8020A14)
    val item = Color(0x8C103E7E)
    val iconeFundo = Color(0x14F1F6FF)
    val perigoFundo = Color(0x2EE5484D)
    val cartao = Color(0xB306223F)
    val trilho = Color(0x33AFC6E6)

    // Cores de apoio e selos
    val amarelo = Color(0xFFF5B53D)
    /**
     * Same RGB as amarelo with alpha 0x29 (41/255, about 16%), giving a faint tint of it.
     */
    val amareloFundo = Color(0x29F5B53D)
    val verde = Color(0xFF22C55E)
    val vermelhoFundo = Color(0x29E5484D)
    val cianoFundo = Color(0x2636C6F4)
    val fantasma = Color(0x1AF1F6FF)
    val caixaClara = Color(0x0FF1F6FF)
    val bordaClara = Color(0x2EAFC6E6)
    val bordaBotao = Color(0x4DAFC6E6)
    /**
     * Same value as trilho; editing one leaves the other unchanged.
     */
    val bordaCartao = Color(0x33AFC6E6)
    val tracejado = Color(0x59AFC6E6)
    val bolinhaVazia = Color(0x73AFC6E6)
    val seloVencida = Color(0x33E5484D)
    val seloEmDia = Color(0x2E22C55E)
    val seloEmDiaTexto = Color(0xFF6EE7A0)
    val whatsApp = Color(0xFF25D366)
    val whatsAppTexto = Color(0xFF06301A)

    // Botão Voltar
    val voltarFundo = Color(0xB306223F)
    val voltarBorda = Color(0x40AFC6E6)

    // Fundo da coluna
    val colunaFundo = Color(0x800A3D7E)
}
