package com.brirotor.iptv.dados

import com.brirotor.iptv.Item
import com.brirotor.iptv.telas.comum.ConteudoStreaming
import com.brirotor.iptv.telas.comum.PaginaStreaming

/** Monta o [ConteudoStreaming] a partir dos filmes e séries, levando em conta [CatalogoStreaming.adulto]. */
internal fun montarConteudo(filmes: List<Item>, series: List<Item>) =
    PaginaStreaming.montar(filmes, series, CatalogoStreaming.adulto)
