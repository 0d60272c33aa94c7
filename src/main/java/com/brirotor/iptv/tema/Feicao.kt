package com.brirotor.iptv.tema

/** Uma feição = olhos + boca + acessório. */
data class Feicao(val olhos: Olhos, val boca: Boca, val acessorio: Acessorio)
