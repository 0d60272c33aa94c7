package com.brirotor.iptv.telas.comum

/**
 * A barra lateral de categorias do Buscar.
 *
 * PURO, sem Android — [reagir] decide, a partir do evento e do estado da barra, se ela fica
 * aberta, se troca de categoria, se o foco vai às capas e se o evento foi consumido.
 */
object BarraCategorias {

    /** O que a tela conta à barra. */
    sealed interface Evento {
        /** O foco chegou à barra; [pelaSetaEsquerda] diz se foi pela seta esquerda. */
        data class Focou(val pelaSetaEsquerda: Boolean) : Evento

        /** Tecla OK. */
        data object Ok : Evento

        /** Clique num botão-categoria; [id] é a categoria escolhida. */
        data class Confirmou(val id: String) : Evento

        /** Voltar com o foco na barra. */
        data object Voltar : Evento

        /** Seta direita. */
        data object Direita : Evento
    }

    /** Como a barra fica depois de [reagir]. */
    data class Passo(
        val aberta: Boolean,
        /** A categoria a aplicar (null = a mesma/nenhuma). */
        val trocarPara: String? = null,
        val focoNasCapas: Boolean = false,
        /** O evento foi tratado pela barra. */
        val consumiu: Boolean = false,
    ) {
        /** As capas para onde o foco vai são de uma categoria nova. */
        val capasDaNova: Boolean get() = trocarPara != null
    }

    /** Com troca de categoria, o foco espera na barra enquanto as capas novas carregam. */
    fun focoNaBarraEnquantoCarrega(p: Passo): Boolean = p.focoNasCapas && p.capasDaNova

    /**
     * The result depends only on the arguments. Events that the bar does not consume have consumiu
     * = false, so the screen can go on handling them.
     */
    fun reagir(aberta: Boolean, ev: Evento, atual: String?): Passo = when (ev) {
        is Evento.Focou -> Passo(aberta = aberta || ev.pelaSetaEsquerda)

        // OK always opens the bar and consumes the event, whether it was open or closed.
        Evento.Ok -> Passo(aberta = true, consumiu = true)

        is Evento.Confirmou -> if (!aberta) {
            // Com a barra fechada, confirmar não troca nada.
            Passo(aberta = false)
        } else {
            // Troca só se a categoria for outra; a barra fecha e o foco vai às capas.
            Passo(aberta = false, trocarPara = ev.id.takeIf { it != atual }, focoNasCapas = true, consumiu = true)
        }

        // When the bar is open, Voltar and Direita both close it and send focus to the covers.
        // When it is closed, they pass through unconsumed.
        Evento.Voltar, Evento.Direita -> if (aberta) Passo(aberta = false, focoNasCapas = true, consumiu = true)
            else Passo(aberta = false, consumiu = false)
    }

    /** Confirmação feita direto na lateral: troca se a categoria for outra e leva o foco às capas. */
    fun confirmarNaLateral(id: String, atual: String?): Passo =
        Passo(aberta = false, trocarPara = id.takeIf { it != atual }, focoNasCapas = true, consumiu = true)

    /** Guarda se a última seta foi a esquerda. */
    class RastroSeta {
        private var esquerda: Boolean = false
        // This should be called on every arrow key, not only the left one, so a later right or up
        // arrow clears the flag. Focou.pelaSetaEsquerda is read from chegouPelaEsquerda().
        fun tecla(esquerda: Boolean) {
            this.esquerda = esquerda
        }

        fun chegouPelaEsquerda(): Boolean = esquerda
    }
}
