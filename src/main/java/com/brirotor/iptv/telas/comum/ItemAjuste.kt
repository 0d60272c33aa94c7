/*
 * Lists each settings entry as a fixed constant, from list refresh to technical info.
 */
package com.brirotor.iptv.telas.comum

enum class ItemAjuste {
    ATUALIZAR_LISTA,
    MINHAS_LISTAS,
    SAIR_DA_LISTA,
    TROCAR_PERFIL,
    LIMPAR_HISTORICO,
    SENHA_ADULTO,
    PLAYER_BUFFER,
    TAMANHO_TEXTO,
    MODO_LEVE,
    FORMATO_TELA,
    ATUALIZAR_APP,
    INFO_TECNICA
}
