package com.brirotor.iptv.painel

/** Como terminou uma busca de avisos no painel. */
enum class Busca {
    BOA,

    FALHOU,

    PARADA,
}
