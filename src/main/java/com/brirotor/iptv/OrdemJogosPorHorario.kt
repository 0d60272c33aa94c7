package com.brirotor.iptv

import java.util.Comparator

// Jogos sem horário (ts <= 0) vão para o fim.
class OrdemJogosPorHorario : Comparator<Jogo> {
    /**
     * A timestamp of zero or below sorts as Long.MAX_VALUE, so games without a time go last.
     */
    override fun compare(a: Jogo, b: Jogo): Int = compareValues(
        if (a.ts > 0) a.ts else Long.MAX_VALUE,
        if (b.ts > 0) b.ts else Long.MAX_VALUE
    )
}
