package com.brirotor.iptv.dados

import com.brirotor.iptv.desempenho.Desempenho

/** Instância de produção do catálogo ao vivo. */
val catalogoAoVivo = CatalogoAoVivoCom(FonteRepo, vagasEpg = Desempenho.atual.epgPorVez, maxCanaisEpg = Desempenho.atual.epgCanais)
