package com.brirotor.iptv.tema

/**
 * Escala de tamanho do texto do app, escolhida pelo usuário.
 * [fator] é o multiplicador aplicado aos tamanhos de texto.
 *
 * Os extras [categoriasCompactas], [escondeSinopse] e [escondeCartaoAssinatura] ajustam o layout para escalas grandes:
 * 150%+ liga o compactador de categorias, 200%+ some a sinopse e o cartão de assinatura.
 */
enum class EscalaTexto(val pct: Int, val fator: Float) {
    /**
     * Each fator equals pct / 100, so P125 scales a 16 dp size to 20 dp. Keep the two values in
     * step when adding an entry.
     */
    P100(100, 1.00f),
    P125(125, 1.25f),
    P150(150, 1.50f),
    P200(200, 2.00f);

    /**
     * The thresholds compare pct, not the entry, so a 175% entry would compact categories but keep
     * the synopsis and the subscription card.
     */
    val categoriasCompactas: Boolean get() = pct >= 150
    val escondeSinopse: Boolean get() = pct >= 200
    val escondeCartaoAssinatura: Boolean get() = pct >= 200

    companion object {
        /** Reconstrói a variante pelo percentual. Desconhecido → P100. */
        fun de(pct: Int): EscalaTexto = entries.firstOrNull { it.pct == pct } ?: P100
    }
}
