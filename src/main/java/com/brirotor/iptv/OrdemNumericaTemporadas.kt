/*
 * Comparator that compares season keys as integers; Repo uses it to order a series' seasons.
 */
package com.brirotor.iptv

import java.util.Comparator

class OrdemNumericaTemporadas : Comparator<String> {
    /**
     * Non-numeric keys sort as 0. For example, "10" comes after "2", which plain string order
     * would not give.
     */
    override fun compare(a: String, b: String): Int =
        compareValues(a.toIntOrNull() ?: 0, b.toIntOrNull() ?: 0)
}
