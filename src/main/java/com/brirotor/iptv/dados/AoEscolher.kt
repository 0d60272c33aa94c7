package com.brirotor.iptv.dados

/** Resultado de uma escolha: entrar direto ou perguntar pelo tipo de aparelho. */
sealed interface AoEscolher {
    /**
     * Asks which kind of device to use before going in.
     */
    data class Perguntar(val tipo: TipoAparelho) : AoEscolher

    data object Entrar : AoEscolher
}
