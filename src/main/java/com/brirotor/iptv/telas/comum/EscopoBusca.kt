package com.brirotor.iptv.telas.comum

/**
 * Recorte de tipo na busca: [TUDO] busca em todos os tipos; os demais restringem a
 * filmes, séries ou canais.
 */
enum class EscopoBusca { TUDO, FILMES, SERIES, CANAIS }
