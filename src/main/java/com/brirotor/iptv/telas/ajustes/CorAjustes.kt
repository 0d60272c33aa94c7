package com.brirotor.iptv.telas.ajustes

import androidx.compose.ui.graphics.Color

/** Cores locais dos ajustes. */
object CorAjustes {
    // Fundos / trilhos
    val Dialogo = Color(0xFF0C2D58)
    /**
     * Colors are ARGB: the first byte is alpha, so 0xB8 (184/255) gives about 72% opacity over the
     * content behind.
     */
    val Escurecer = Color(0xB8020A14)
    val Item = Color(0x8C103E7E)
    val IconeFundo = Color(0x14F1F6FF)
    val PerigoFundo = Color(0x2EE5484D)
    /**
     * Cartao and VoltarFundo share the same value, so changing one does not change the other.
     */
    val Cartao = Color(0xB306223F)
    val Trilho = Color(0x33AFC6E6)

    // Cores de apoio e selos
    val Amarelo = Color(0xFFF5B53D)
    /**
     * Same RGB as Amarelo at alpha 0x29 (about 16%), a tint of the same yellow for backgrounds.
     */
    val AmareloFundo = Color(0x29F5B53D)
    val Verde = Color(0xFF22C55E)
    val VermelhoFundo = Color(0x29E5484D)
    val CianoFundo = Color(0x2636C6F4)
    val Fantasma = Color(0x1AF1F6FF)
    val CaixaClara = Color(0x0FF1F6FF)
    val BordaClara = Color(0x2EAFC6E6)
    val BordaBotao = Color(0x4DAFC6E6)
    val BordaCartao = Color(0x33AFC6E6)
    val Tracejado = Color(0x59AFC6E6)
    val BolinhaVazia = Color(0x73AFC6E6)
    val SeloVencida = Color(0x33E5484D)
    val SeloEmDia = Color(0x2E22C55E)
    val SeloEmDiaTexto = Color(0xFF6EE7A0)
    val WhatsApp = Color(0xFF25D366)
    val WhatsAppTexto = Color(0xFF06301A)

    // Botão Voltar
    val VoltarFundo = Color(0xB306223F)
    val VoltarBorda = Color(0x40AFC6E6)

    // Fundo da coluna
    val ColunaFundo = Color(0x800A3D7E)
}
