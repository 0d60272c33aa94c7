package com.brirotor.iptv.painel

// Resultado da sincronização da config. Distingue SemConexao (falha de rede)
// de NaoEncontrado (revenda não encontrada), para que o chamador não confunda
// "painel fora" com "revenda inexistente".
sealed interface RespostaConfig {
    /**
     * Only Ok carries data; the other two cases let the caller tell a network failure apart from a
     * missing revenda.
     */
    data class Ok(val cfg: ConfigRevenda) : RespostaConfig
    data object NaoEncontrado : RespostaConfig
    data object SemConexao : RespostaConfig
}
