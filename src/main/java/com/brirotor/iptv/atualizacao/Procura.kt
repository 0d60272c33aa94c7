package com.brirotor.iptv.atualizacao

/** O que uma procura por versão nova encontrou. */
enum class Procura {
    /** Sem painel (ou sem slug): não dá para saber qual versão o aparelho precisa. */
    SEM_PAINEL,
    /** Há versão nova. */
    NOVA,
    /** O app está em dia. */
    EM_DIA,
    /** Não deu para confirmar. */
    FALHOU,
}
