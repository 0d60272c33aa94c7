package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Item

/**
 * Ordem de EXIBIÇÃO das listas. Só muda a ordem, não quais itens entram.
 *
 * O modo [PAINEL] mantém a lista como veio; os demais ordenam por cima.
 */
enum class OrdemVod(val rotulo: String) {
    /**
     * Keep PAINEL first: proxima cycles by ordinal, so reordering these entries changes the
     * button's sequence.
     */
    PAINEL("Ordem da lista"),
    RECENTES("Mais novos"),
    AZ("A–Z"),
    ZA("Z–A");

    /** Próxima na ciclagem do botão de ordem (volta ao início depois do último). */
    fun proxima(): OrdemVod = entries[(ordinal + 1) % entries.size]

    companion object {
        /**
         * Aplica a ordem à lista. No PAINEL devolve a lista como veio; nas demais, ordena a lista
         * inteira.
         */
        fun ordenar(lista: List<Item>, ordem: OrdemVod): List<Item> = when (ordem) {
            PAINEL -> lista
            // RECENTES: mesma ordem da pasta de novos.
            RECENTES -> NovosVod.ordenar(lista)
            // A–Z pela chave de título; em empate, fica a ordem de entrada.
            AZ -> lista.map { it to Titulos.chave(it.name) }.sortedBy { it.second }.map { it.first }
            // This is a stable descending sort, not a reversal of AZ, so ties here also keep their
            // input order.
            ZA -> lista.map { it to Titulos.chave(it.name) }.sortedByDescending { it.second }.map { it.first }
        }
    }
}
