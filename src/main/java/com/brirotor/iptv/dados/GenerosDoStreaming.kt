package com.brirotor.iptv.dados

import com.brirotor.iptv.telas.comum.GeneroStreaming

/** Os gêneros dos catálogos, pra popular as prateleiras da aba Streaming. */
data class GenerosDoStreaming(
    val lista: List<GeneroStreaming>,
    /** Não conseguiu ler o catálogo. */
    val falhou: Boolean,
)
