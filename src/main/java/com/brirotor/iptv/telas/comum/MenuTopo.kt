package com.brirotor.iptv.telas.comum

/** Abas do menu superior, com o rótulo exibido. */
enum class MenuTopo(val rotulo: String) {
    /**
     * Declaration order is the enum's ordinal order, which any list built from entries will
     * follow.
     */
    INICIO("Início"),
    AO_VIVO("Ao vivo"),
    FILMES("Filmes"),
    SERIES("Séries"),
    FUTEBOL("Futebol"),
    BUSCA("Buscar"),
}
