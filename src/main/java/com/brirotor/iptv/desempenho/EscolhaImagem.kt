package com.brirotor.iptv.desempenho

/**
 * O que o usuário escolheu para a imagem de compatibilidade do app. A chave salva
 * é a estável (`auto`/`ligado`/`desligado`).
 */
enum class EscolhaImagem(val chave: String) {
    /**
     * The keys are saved in preferences; renaming them would send existing users back to
     * AUTOMATICO.
     */
    AUTOMATICO("auto"),
    LIGADO("ligado"),
    DESLIGADO("desligado");

    /**
     * Null, empty or unknown keys all resolve to AUTOMATICO, never to an exception.
     */
    companion object {
        /** Interpreta a chave salva; desconhecida cai no [AUTOMATICO]. */
        fun de(chave: String?): EscolhaImagem = entries.firstOrNull { it.chave == chave } ?: AUTOMATICO
    }
}
