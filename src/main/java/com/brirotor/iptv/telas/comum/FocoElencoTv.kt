package com.brirotor.iptv.telas.comum

/** Regras puras do foco do controle remoto sobre o elenco compacto. */
object FocoElencoTv {

    enum class Tecla { CIMA, BAIXO, ESQUERDA, DIREITA, OK, VOLTAR }

    data class Passo(
        val aberto: Boolean,
        val focoNoTopo: Boolean = false,
        val consumiu: Boolean = false
    )

    /** Ao receber o foco, o elenco compacto abre. */
    fun aoFocarCompacto() = Passo(aberto = true)

    // Fechado, continua fechado. Aberto, CIMA ou VOLTAR fecham, mandam o foco ao topo
    // e consomem a tecla; as demais o deixam aberto.
    fun reagir(aberto: Boolean, tecla: Tecla): Passo = when {
        /**
         * While closed, every key passes through and nothing is consumed.
         */
        !aberto -> Passo(false)
        /**
         * Only CIMA and VOLTAR close the list; sideways, down and OK stay inside it.
         */
        tecla == Tecla.CIMA || tecla == Tecla.VOLTAR -> Passo(false, focoNoTopo = true, consumiu = true)
        else -> Passo(true)
    }
}
