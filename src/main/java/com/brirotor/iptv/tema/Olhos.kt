package com.brirotor.iptv.tema

/** Expressões possíveis dos olhos. */
enum class Olhos { PONTO, ANEL, FELIZ, PISCA, ESTRELA, TRACO, DORMINDO, BRAVO, CORACAO }
