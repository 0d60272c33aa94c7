package com.brirotor.iptv.dados

import com.brirotor.iptv.desempenho.Desempenho

/** Instância de produção do catálogo ao vivo. */
val CatalogoAoVivo = CatalogoAoVivoCom(FonteRepo, epgPorVez = Desempenho.atual.epgPorVez, maxCacheEpg = Desempenho.atual.epgCanais)
