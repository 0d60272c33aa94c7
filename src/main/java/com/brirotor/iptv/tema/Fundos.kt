/*
 * Builds the background radial gradients, choosing the color stops and vertical center from the
 * tv, escuro and deitado flags; azul has three stops ending at Cor.fundo.
 */
package com.brirotor.iptv.tema

/**
 * Os degradês de fundo do app.
 */
object Fundos {
    fun azul(tv: Boolean, escuro: Boolean = false) = DegradeRadial(
        cx = 0.5f, cy = -0.10f,
        paradas = when {
            // escuro is tested before tv, so a dark background uses the same stops on TV and
            // elsewhere.
            escuro -> listOf(0.00f to Cor.fundoAzulCarregar, 0.40f to AzulNoite, 0.78f to Cor.fundo)
            tv     -> listOf(0.00f to Cor.fundoAlto,   0.38f to Cor.fundoMeio, 0.78f to Cor.fundo)
            else   -> listOf(0.00f to Cor.fundoAlto,   0.40f to Cor.fundoMeio, 0.80f to Cor.fundo)
        },
    )

    /**
     * O degradê de fundo do carregamento.
     */
    fun carregando(tv: Boolean, deitado: Boolean) = DegradeRadial(
        cx = 0.5f,
        cy = if (tv || !deitado) 0.46f else 0.50f,
        paradas = if (tv) {
            // Both loading lists end at 1.00 on AzulBorda; the TV list reaches Cor.fundo sooner
            // (0.55 versus 0.60).
            listOf(
                0.00f to Cor.fundoAzulCarregar,
                0.28f to AzulNoite,
                0.55f to Cor.fundo,
                1.00f to AzulBorda,
            )
        } else {
            listOf(
                0.00f to Cor.fundoAzulCarregar,
                0.30f to AzulNoite,
                0.60f to Cor.fundo,
                1.00f to AzulBorda,
            )
        },
        circulo = true,
    )
}
