package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item
import java.util.Calendar
import java.util.TimeZone

/**
 * Os jogos da lista de canais. Um canal de jogo se chama, por exemplo,
 * "Brasileirão | Flamengo x Palmeiras | 21:30" ou "Copa: Brasil x Argentina 16h00 25/06":
 * o trecho com " x " (ou " vs ") dá os times, a hora (e a data dd/MM, se houver) dá o início no
 * fuso da lista, e o resto do nome é o campeonato.
 */
object Futebol {
    /**
     * Matches 21:30, 16h00 or 16H00.
     */
    private val HORA = Regex("""\b(\d{1,2})[:hH](\d{2})\b""")
    private val DATA = Regex("""\b(\d{1,2})/(\d{1,2})\b""")
    private val SEPARADOR = Regex("""\s*[|:•]\s*|\s+-\s+""")
    private val CONTRA = Regex("""\s+(?:x|vs\.?)\s+""", RegexOption.IGNORE_CASE)

    /** O jogo que o [canal] transmite, ou null se o nome não for de um jogo. [agora] em ms. */
    fun deCanal(canal: Item, agora: Long, fuso: TimeZone): JogoFut? {
        var nome = canal.name
        val hora = HORA.find(nome)
        // The time is removed first, because its ":" would otherwise split the name at SEPARADOR.
        if (hora != null) nome = nome.removeRange(hora.range)
        val data = DATA.find(nome)
        if (data != null) nome = nome.removeRange(data.range)
        // "Brasileirão | Flamengo x Palmeiras | 21:30" → ["Brasileirão", "Flamengo x Palmeiras"].
        val partes = nome.split(SEPARADOR).map { it.trim() }.filter { it.isNotEmpty() }
        val partida = partes.firstOrNull { CONTRA.containsMatchIn(it) } ?: return null
        // limit 2: "A x B x C" gives home "A" and away "B x C".
        val times = partida.split(CONTRA, limit = 2).map { it.trim() }
        if (times.any { it.isEmpty() }) return null
        val inicio = hora?.let {
            // Starts from agora in the list's zone, so without a date the game is today there, and
            // the year is always agora's.
            val c = Calendar.getInstance(fuso).apply { timeInMillis = agora }
            if (data != null) {
                // Calendar months are zero-based. A lenient Calendar rolls an out-of-range day
                // into the next month.
                c.set(Calendar.MONTH, data.groupValues[2].toInt() - 1)
                c.set(Calendar.DAY_OF_MONTH, data.groupValues[1].toInt())
            }
            c.set(Calendar.HOUR_OF_DAY, it.groupValues[1].toInt())
            c.set(Calendar.MINUTE, it.groupValues[2].toInt())
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            c.timeInMillis
        }
        // Identity comparison drops only that element; an equal string elsewhere would stay.
        val campeonato = partes.filter { it !== partida }.joinToString(" ")
        return JogoFut(times[0], times[1], campeonato, inicio, canal)
    }

    /** Os campeonatos dos [jogos], sem espaços nas pontas e sem repetir, na ordem em que aparecem. */
    fun campeonatos(jogos: List<JogoFut>): List<String> =
        jogos.map { it.campeonato.trim() }.filter { it.isNotEmpty() }.distinct()
}
