package com.brirotor.iptv.dados

import com.brirotor.iptv.AdultGate

/** Pergunta ao [AdultGate] se um nome é de conteúdo adulto. */
internal class EhAdultoPeloGate(private val gate: AdultGate) : (String) -> Boolean {
    /**
     * Each call goes straight to the gate; no result is cached here.
     */
    override fun invoke(nome: String): Boolean = gate.isAdult(nome)
}
