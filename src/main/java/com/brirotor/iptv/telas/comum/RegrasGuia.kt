package com.brirotor.iptv.telas.comum

/**
 * Decisões finas do guia EPG, puras (sem Android) para serem testadas direto na JVM.
 *
 * Aqui fica a regra de bloqueio do aviso por controle parental e a regra de comparar blocos
 * da guia, separadas da tela do Compose que cola tudo com foco/dados.
 */
internal object RegrasGuia {

    /**
     * Quem responde pelo campo de aviso de um programa.
     *
     * Quando o controle da lista está ligado e o canal é adulto, o aviso não pode vazar a
     * sinopse: devolve null no lugar do canal. Também devolve null sem mapa ou sem o canal.
     */
    fun canalDoAviso(
        porId: Map<String, com.brirotor.iptv.Item>?,
        canalId: String,
        bloqueado: Boolean,
        ehAdulto: (String) -> Boolean,
    ): com.brirotor.iptv.Item? {
        // A missing map or an unknown id both yield null, before the adult check runs.
        val canal = porId?.get(canalId) ?: return null
        // The adult check looks at the channel group, not its id, and applies only while blocking
        // is on.
        return if (bloqueado && ehAdulto(canal.group.orEmpty())) null else canal
    }

    /**
     * Diz se o bloco selecionado e o bloco dado são o mesmo: mesmo canal e mesmo início, ou,
     * sem início nos dois, mesma posição.
     */
    fun mesmoBloco(selCanal: String, selInicio: Long?, selPos: Int, canal: String, inicio: Long?, pos: Int): Boolean {
        // Blocks on different channels never match, whatever their start or position.
        if (selCanal != canal) return false
        // If only one side has a start, the result is false; position is compared only when both
        // lack a start.
        return if (selInicio != null && inicio != null) selInicio == inicio else (selInicio == null && inicio == null && selPos == pos)
    }
}
