package com.brirotor.iptv.renovacao

import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta

/**
 * Renovou: o detetor PURO da renovação: se o estado novo da conta traz
 * uma validade maior que a de antes, e qual a linha-base para comparar.
 */
object Renovou {

    /**
     * A NOVA validade se o estado renovou sobre [antes]: o estado é Ok,
     * traz vencimento e ele é ESTRITAMENTE maior que o de antes. null em
     * qualquer outro caso (sem estado Ok, sem vencimento, sem "antes", ou
     * a data não avançou).
     */
    fun novaValidade(antes: InfoConta?, depois: EstadoConta): Long? {
        val ok = depois as? EstadoConta.Ok ?: return null
        val novo = ok.info?.venceEm ?: return null
        val velho = antes?.venceEm ?: return null
        // The new due date must be strictly later. The same date, or with no baseline date at all,
        // is never treated as a renewal.
        return novo.takeIf { it > velho }
    }

    /**
     * A linha-base: o [antes], se existir; senão a info do [depois]
     * quando ele é Ok ou Vencida; senão null.
     */
    fun linhaDeBase(antes: InfoConta?, depois: EstadoConta): InfoConta? = when {
        // The earlier info comes first, so the state after the change only serves as the baseline
        // when nothing was recorded before.
        antes != null -> antes
        depois is EstadoConta.Ok -> depois.info
        depois is EstadoConta.Vencida -> depois.info
        else -> null
    }
}
