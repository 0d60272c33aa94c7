package com.brirotor.iptv.desempenho

/**
 * Como o usuário quer o modo econômico. `AUTOMATICO` deixa o aparelho decidir;
 * `LIGADO`/`DESLIGADO` sobrescrevem. A chave salva é a estável (`auto`/`ligado`/
 * `desligado`) — independente do nome do enum no código.
 */
enum class EscolhaLeve(val chave: String) {
    /**
     * These saved keys must stay unchanged; the enum names can change freely.
     */
    AUTOMATICO("auto"),
    LIGADO("ligado"),
    DESLIGADO("desligado");

    /**
     * A missing preference arrives as null and falls back to AUTOMATICO, letting the device
     * decide.
     */
    companion object {
        /** Interpreta a chave salva; desconhecida (ou nula) cai no [AUTOMATICO]. */
        fun de(chave: String?): EscolhaLeve = entries.firstOrNull { it.chave == chave } ?: AUTOMATICO
    }
}
