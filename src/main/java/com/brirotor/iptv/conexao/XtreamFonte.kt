package com.brirotor.iptv.conexao

/**
 * Fonte de "o painel Xtream do servidor testado autentica?".
 *
 * [responde] testa o login no player_api.php desse [host] e devolve a
 * [Resposta] correspondente.
 */
interface XtreamFonte {
    suspend fun responde(host: String, usuario: String, senha: String): Resposta
}
