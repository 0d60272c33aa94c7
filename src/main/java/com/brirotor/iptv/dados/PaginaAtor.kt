package com.brirotor.iptv.dados

/** Página de um ator: dados do TMDb (podem faltar) e as obras em que aparece. */
data class PaginaAtor(val ator: AtorTmdb?, val obras: List<ObraAtor>)
