package com.brirotor.iptv.painel

/**
 * Um botão do aviso: o texto, a ação e o valor dela, com o tipo desse valor.
 */
data class BotaoAviso(
    val texto: String,
    val acao: AcaoAviso,
    val valor: String,
    val tipo: TipoValor = TipoValor.NENHUM,
)
