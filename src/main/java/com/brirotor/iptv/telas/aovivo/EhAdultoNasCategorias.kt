package com.brirotor.iptv.telas.aovivo

import com.brirotor.iptv.AdultGate

/** Referência a [AdultGate.isAdult] usada como predicado de categoria. */
internal class EhAdultoNasCategorias(private val gate: AdultGate) : (String) -> Boolean {
    /**
     * Only forwards to the gate, so the gate alone decides which categories count as adult.
     */
    override fun invoke(categoria: String): Boolean = gate.isAdult(categoria)
}
