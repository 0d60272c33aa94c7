package com.brirotor.iptv.player

/** Regras puras dos controles de TV ao vivo (sem android.*, testáveis). */
object RegrasControleAoVivo {

    /** Esconde a barra de controles após este tempo sem ação (ms). */
    const val ESCONDER_MS: Long = 5000L

    /** Tecla abstraída da origem. */
    enum class Tecla { CIMA, BAIXO, ESQUERDA, DIREITA, OK, OUTRA }

    /** O que a tecla deve fazer: só mostrar os controles, zapear de canal, ou nada. */
    enum class Acao { MOSTRAR, CANAL_ACIMA, CANAL_ABAIXO, NADA }

    /** CIMA/BAIXO sempre trocam de canal. Barra oculta: OK/setas laterais abrem a barra.
     *  Barra visível: OK/setas laterais não são capturadas (navegam entre os controles). */
    fun acao(tecla: Tecla, visivel: Boolean): Acao = when (tecla) {
        Tecla.CIMA -> Acao.CANAL_ACIMA
        Tecla.BAIXO -> Acao.CANAL_ABAIXO
        // Hidden bar: these keys only open it. Visible bar: NADA leaves the key to the focused
        // control.
        Tecla.OK, Tecla.ESQUERDA, Tecla.DIREITA ->
            if (visivel) Acao.NADA else Acao.MOSTRAR
        Tecla.OUTRA -> Acao.NADA
    }

    /** Voltar recolhe a barra visível primeiro; só com ela recolhida o Voltar sai da tela. */
    fun voltarFechaBarra(visivel: Boolean): Boolean = visivel

    /**
     * Índice do canal ao navegar (zap), com volta circular. Com lista vazia retorna 0 (nada a navegar).
     */
    fun zap(indice: Int, delta: Int, tamanho: Int): Int {
        if (tamanho <= 0) return 0
        // floorMod keeps the result in 0 until tamanho even when indice + delta is negative:
        // zap(0, -1, 5) gives 4, where the % operator would give -1.
        return Math.floorMod(indice + delta, tamanho)
    }

    /**
     * Para o botão "canal anterior": registra `atual` como anterior de `novo`, EXCETO quando o
     * índice não mudou (lista de um canal / cursor preso). Aí mantém o anterior, senão um toque
     * sobrescreveria o anterior real com o mesmo canal e deixaria o botão travado.
     */
    fun anteriorDepoisDaTroca(atual: Int, novo: Int, anterior: Int?): Int? =
        if (novo == atual) anterior else atual

    /** Depois de um OK que só abriu a barra, passa a engolir o restante desse OK. */
    fun engolirDepoisDe(acao: Acao, tecla: Tecla): Boolean =
        acao == Acao.MOSTRAR && tecla == Tecla.OK

    /**
     * Engole os eventos do OK já consumido, para a ação não disparar duas vezes.
     * `engolindo` volta a false quando a tecla é solta.
     */
    data class Engole(val consumir: Boolean, val engolindo: Boolean)

    fun engolir(ehOk: Boolean, soltou: Boolean, engolindo: Boolean): Engole = when {
        /**
         * Only OK events are eaten while engolindo is set; the release event is also consumed and
         * clears the flag, so the next OK press acts normally.
         */
        engolindo && ehOk -> if (soltou) Engole(true, false) else Engole(true, true)
        else -> Engole(false, engolindo)
    }

    /**
     * Zap que PULA canais sem link de vídeo: anda na direção um a um até achar um canal com
     * [temEndereco]. Se nenhum canal tem endereço, mantém o índice atual.
     */
    fun zapComEndereco(indice: Int, delta: Int, tamanho: Int, temEndereco: (Int) -> Boolean): Int {
        var i = indice
        // At most tamanho steps, so the search ends even when temEndereco is false everywhere;
        // with tamanho 0 the loop never runs and indice is returned.
        repeat(tamanho) {
            val prox = zap(i, delta, tamanho)
            // Landing back on the starting index means every other channel was tried without an
            // address, so the loop stops and keeps the current channel.
            if (prox == indice) return indice // deu a volta toda e nenhum tem endereço
            i = prox
            if (temEndereco(i)) return i
        }
        return indice
    }
}
