package com.brirotor.iptv.telas.comum

// A grade: os jogos separados pelo momento em que acontecem, com os
// campeonatos presentes em cada aba e as listas FILTRADAS. Função PURA.
data class GradeFut(
    val aoVivo: List<JogoFut>,
    val maisTarde: List<JogoFut>,
    val amanha: List<JogoFut>,
) {
    /** Os jogos de uma aba de data. */
    fun doDia(d: DiaFut): List<JogoFut> = when (d) {
        DiaFut.AGORA -> aoVivo
        DiaFut.HOJE -> aoVivo + maisTarde
        DiaFut.AMANHA -> amanha
    }

    /**
     * O que a grade mostra: os campeonatos dessa data e as duas listas já
     * filtradas pelo campeonato ativo. Um campeonato ausente nessa data vira
     * "mostrar tudo".
     */
    fun visao(dia: DiaFut, camp: String?): VisaoFut {
        val camps = Futebol.campeonatos(doDia(dia))
        // O ativo só vale se for uma das abas desta data; senão some.
        val ativo = camp?.takeIf { it in camps }
        return VisaoFut(
            camps = camps,
            campAtivo = ativo,
            aoVivo = if (dia == DiaFut.AMANHA) emptyList() else filtrar(ativo, aoVivo),
            lista = when (dia) {
                // The now tab shows only live games, so its later list is empty.
                DiaFut.AGORA -> emptyList()
                DiaFut.HOJE -> filtrar(ativo, maisTarde)
                DiaFut.AMANHA -> filtrar(ativo, amanha)
            },
        )
    }

    private fun filtrar(ativo: String?, l: List<JogoFut>): List<JogoFut> =
        if (ativo == null) l else l.filter { it.campeonato.trim() == ativo }
}
