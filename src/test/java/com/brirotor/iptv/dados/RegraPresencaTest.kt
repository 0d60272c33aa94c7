/*
 * Unit tests of RegraPresenca: whether choosing a profile asks first or enters, whether keeping
 * presence lost it, which other devices are in use, and the slack time.
 */
package com.brirotor.iptv.dados

import org.junit.Assert.assertEquals
import org.junit.Test

class RegraPresencaTest {
    @Test fun decisoesDeEntradaRenovacaoEUso() {
        val outro = Ocupante(TipoAparelho.TV, 2_000)
        // Reply time 1000 against the occupant's 2000 asks; at 2000, or with the first flag set,
        // it enters; a failed request enters too.
        assertEquals(AoEscolher.Perguntar(TipoAparelho.TV), RegraPresenca.aoEscolher(Result.success(RespostaPresenca(1_000, false, false, outro))))
        assertEquals(AoEscolher.Entrar, RegraPresenca.aoEscolher(Result.success(RespostaPresenca(2_000, false, false, outro))))
        assertEquals(AoEscolher.Entrar, RegraPresenca.aoEscolher(Result.success(RespostaPresenca(1_000, true, false, outro))))
        assertEquals(AoEscolher.Entrar, RegraPresenca.aoEscolher(Result.failure(Exception())))
        assertEquals(AoManter.Perdeu, RegraPresenca.aoManter(Result.success(RespostaPresenca(1, false, true, null))))
        // A failed renewal keeps the session going.
        assertEquals(AoManter.Segue, RegraPresenca.aoManter(Result.failure(Exception())))
        val lista = ListaPresenca(1_000, listOf(Ocupado("a", TipoAparelho.CELULAR, 1_600), Ocupado("b", TipoAparelho.TV, 1_500)))
        // Only stamps past 1000 + 500 count: a at 1600 stays, b at 1500 is dropped.
        assertEquals(mapOf("a" to TipoAparelho.CELULAR), RegraPresenca.emUso(lista, 500))
        assertEquals(4_000L, RegraPresenca.folga(10_000, 16_000))
        assertEquals(0L, RegraPresenca.folga(0, 16_000))
    }
}
