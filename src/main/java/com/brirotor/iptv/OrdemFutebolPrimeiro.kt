/*
 * Comparator that orders categories only by a coarse rank taken from their names; equal ranks
 * compare as 0, so a stable sort such as Repo's keeps the server order within each rank.
 */
package com.brirotor.iptv

import java.util.Comparator

class OrdemFutebolPrimeiro : Comparator<Cat> {
    /**
     * Rank 0 is futebol, rank 1 is copa do mundo, and every other name is rank 2. The match is on
     * a lowercase substring, and futebol is checked first.
     */
    private fun esporte(nome: String): Int {
        val n = nome.lowercase()
        return when {
            n.contains("futebol") -> 0
            n.contains("copa do mundo") -> 1
            else -> 2
        }
    }
    override fun compare(a: Cat, b: Cat): Int = compareValues(esporte(a.name), esporte(b.name))
}
