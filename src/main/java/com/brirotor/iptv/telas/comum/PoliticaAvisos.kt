/*
 * Decides whether warnings may appear on a screen by checking it against a fixed allowlist.
 */
package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.nav.Tela

/**
 * Política das telas em que os avisos podem aparecer.
 */
object PoliticaAvisos {
    /**
     * Listed objects match by equality and listed classes by type, so any arguments pass; unlisted
     * screens give false.
     */
    fun podeMostrar(tela: Tela): Boolean =
        tela == Tela.Inicio ||
            tela is Tela.Streaming ||
            tela is Tela.GeneroStreaming ||
            tela == Tela.Futebol ||
            tela is Tela.Filmes ||
            tela is Tela.Series ||
            tela is Tela.FilmeDetalhe ||
            tela is Tela.SerieDetalhe ||
            tela is Tela.Episodios ||
            tela is Tela.Ator ||
            tela == Tela.Config
}
