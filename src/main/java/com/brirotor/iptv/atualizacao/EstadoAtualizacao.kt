package com.brirotor.iptv.atualizacao

/**
 * Tudo o que a tela de atualização precisa SABER. A tela desenha um quadro diferente pra
 * cada caso.
 */
sealed interface EstadoAtualizacao {

    /** Nada. O estado inicial. */
    data object Nada : EstadoAtualizacao

    /** Há uma versão nova disponível. */
    data class Disponivel(val versao: VersaoNova) : EstadoAtualizacao

    /**
     * Baixando a versão nova, com o progresso pro botão mostrar.
     * [instalarAoTerminar] diz se a instalação começa assim que o download acabar.
     */
    data class Baixando(
        val versao: VersaoNova,
        val progresso: Float,
        val instalarAoTerminar: Boolean = false,
    ) : EstadoAtualizacao

    /** A versão nova está sendo instalada. */
    data class Instalando(val versao: VersaoNova) : EstadoAtualizacao

    /** A atualização não deu certo; [motivo] diz por quê. */
    data class Falhou(val versao: VersaoNova, val motivo: String) : EstadoAtualizacao

    /** A versão nova está pronta pra instalar. */
    data class Pronta(
        val versao: VersaoNova,
        val instalarJa: Boolean = false,
        val faltaLiberar: Boolean = false,
    ) : EstadoAtualizacao
}
