package com.brirotor.iptv.telas.comum

/** Janela de tempo de um jogo: ao vivo agora, hoje ou amanhã, com rótulo longo e curto. */
enum class DiaFut(val rotulo: String, val curto: String) {
    /**
     * Each entry carries a long label and a short label for tighter spaces.
     */
    AGORA("Ao vivo agora", "Ao vivo"),
    HOJE("Hoje", "Hoje"),
    AMANHA("Amanhã", "Amanhã"),
}
