/*
 * Holds one process-wide highlight choice in memory: previa computes a candidate from it and the
 * current day without storing anything, and the choice changes only through fixar or esquecer.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.Item

object DestaqueDaSessao {

    /**
     * Volatile so a choice written on one thread is seen by reads on others.
     */
    @Volatile private var escolha: RegraDestaque.EscolhaDestaque? = null

    fun previa(conta: String, novos: List<Item>, agora: Long = System.currentTimeMillis()) =
        RegraDestaque.escolher(escolha, conta, RegraDestaque.dia(agora), novos)

    fun fixar(e: RegraDestaque.EscolhaDestaque?) {
        // A null argument is ignored, so clearing the choice needs esquecer.
        if (e != null) escolha = e
    }

    fun esquecer() {
        escolha = null
    }
}
