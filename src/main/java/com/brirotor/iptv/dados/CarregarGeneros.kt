package com.brirotor.iptv.dados

import com.brirotor.iptv.Profile
import com.brirotor.iptv.telas.comum.ConteudoStreaming

/** Busca os gêneros do streaming por [CatalogoStreaming.generosFora]. */
internal suspend fun carregarGeneros(
  xtream: Profile,
  nome: String,
  chaves: List<String>,
  c: ConteudoStreaming,
): GenerosDoStreaming = CatalogoStreaming.generosFora(xtream, nome, chaves, c)
