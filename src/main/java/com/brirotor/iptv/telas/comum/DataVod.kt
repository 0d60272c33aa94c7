package com.brirotor.iptv.telas.comum

import java.util.Calendar

/** Formatação de data por extenso e da hora. */
object DataVod {
    /**
     * Order must follow Calendar: Sunday first.
     */
    private val dias = listOf("Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado")
    private val meses = listOf(
        "janeiro", "fevereiro", "março", "abril", "maio", "junho",
        "julho", "agosto", "setembro", "outubro", "novembro", "dezembro",
    )

    /** "Sexta, 10 de maio" a partir de um [Calendar]. */
    fun extenso(c: Calendar): String {
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes the list starting at
        // "Domingo".
        val dia = dias[c.get(Calendar.DAY_OF_WEEK) - 1]
        val diaMes = c.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so January (0) maps directly to "janeiro".
        val mes = meses[c.get(Calendar.MONTH)]
        return "$dia, $diaMes de $mes"
    }

    /** Hora no formato HH:MM, com zero à esquerda. */
    fun hora(c: Calendar): String =
        c.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0') + ":" +
            c.get(Calendar.MINUTE).toString().padStart(2, '0')
}
