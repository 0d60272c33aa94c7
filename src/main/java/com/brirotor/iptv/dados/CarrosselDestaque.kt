package com.brirotor.iptv.dados

import com.brirotor.iptv.Item

/** Carrossel sucessivo da tela inicial, lógica pura e testável:
 * sem Android, sem relógio — a hora entra como parâmetro. Cicla sobre os
 * destaques já calculados, troca a cada [INTERVALO_MS], pausa com o foco no
 * assistir e usa no máximo [MAXIMO] itens. */
object CarrosselDestaque {

    const val MAXIMO = 8
    const val INTERVALO_MS = 8_000L

    /** A roda: no máximo [MAXIMO] itens, na ordem em que chegam. */
    fun roda(novos: List<Item>): List<Item> = novos.take(MAXIMO)

    /** Posição de [item] na roda (mesmo tipo e id); -1 quando é null ou não está nela. */
    fun posicao(roda: List<Item>, item: Item?): Int {
        if (item == null) return -1
        // Matching uses kind and id together, so two items with the same id but different kinds
        // stay distinct; the first match wins when a duplicate is present.
        return roda.indexOfFirst { it.kind == item.kind && it.id == item.id }
    }

    /** Avança um item, voltando ao início no fim. [atual] null ou fora da roda
     *  recomeça pelo primeiro; com menos de dois itens não há próximo. */
    fun proximo(roda: List<Item>, atual: Item?): Item? {
        // A one-item wheel returns null rather than the same item again, so the caller never swaps
        // an item for itself.
        if (roda.size < 2) return null
        val i = posicao(roda, atual)
        // A null or unknown current item restarts at index 0; otherwise the modulo wraps, e.g.
        // with 8 items index 7 goes to 0.
        return roda[if (i < 0) 0 else (i + 1) % roda.size]
    }

    /** Hora de trocar? Só sem foco no assistir e depois de [INTERVALO_MS]
     * desde a última troca. */
    fun hora(agora: Long, ultimaTroca: Long, focoNoAssistir: Boolean): Boolean =
        !focoNoAssistir && agora - ultimaTroca >= INTERVALO_MS
}
