/*
 * Unit tests for pure catalog rules, with no UI involved. They cover building the VOD and live
 * category lists, the live channel index and its accent-insensitive search, and grouping
 * categories into streaming-service cards. They also cover reading football matches from channel
 * names into a schedule that filters by championship. Items are built with the local item helper,
 * and adulto marks any group containing "adult", ignoring case.
 */
package com.brirotor.iptv.telas.comum

import com.brirotor.iptv.Cat
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** As regras puras em que as telas de catálogo se apoiam. */
class RegrasCatalogoTest {
    /**
     * Only the id, name, group, kind and categoria id vary; every other Item field is null.
     */
    private fun item(id: String, nome: String, grupo: String? = null, kind: Kind = Kind.LIVE, cat: String? = null) =
        Item(id, nome, null, grupo, kind, null, categoriaId = cat)
    /**
     * Ignores case, so both "Adultos" and "Adult" count as adult groups.
     */
    private val adulto = { g: String -> g.contains("adult", ignoreCase = true) }

    @Test
    fun categoriasVodNaOrdemDaTela() {
        // The input repeats id "1" and includes id "3", which the hidden predicate rejects. The
        // expected result has neither the duplicate nor "3".
        val cats = listOf(Cat("1", "Filmes | Ação"), Cat("2", "Adultos"), Cat("1", "Repetida"), Cat("3", "Oculta"))
        val contagem = CategoriasVod.contar(listOf(item("a", "A", "Ação", Kind.MOVIE, "1"), item("b", "B", "Adultos", Kind.MOVIE)))
        // The expected ids show fixed pseudo-categories first, in a set order, followed by the
        // real categories in input order.
        val l = CategoriasVod.montar(Kind.MOVIE, cats, contagem, 2, 0, 0, true, { it == "3" }, true, adulto)
        assertEquals(
            listOf(CategoriasVod.CONTINUAR, CategoriasVod.FAVORITOS, CategoriasVod.RECENTES, CategoriasVod.PESQUISAR, CategoriasVod.TODOS, "1", "2"),
            l.map { it.id },
        )
        // "Filmes | Ação" is shown as "Ação". Item "a" counts for it through its categoria id "1".
        assertEquals(CatVod("1", "Ação", qtd = 1), l[5])
        // Category "2" gets a count of 1 from item "b", which has no categoria id but is in the
        // group "Adultos". The category is kept but marked bloqueada.
        assertEquals(CatVod("2", "Adultos", qtd = 1, bloqueada = true), l[6])
        assertEquals(listOf(CategoriasVod.TODOS, CategoriasVod.CONTINUAR), CategoriasVod.paraChips(l).map { it.id }.take(2))
        // Large counts are grouped with dots: 1234567 becomes "1.234.567".
        assertEquals("1.234.567", CategoriasVod.contador(CatVod("x", "x", qtd = 1234567)))

        // In the live list, "8" is hidden and "Esportes" takes its count of 4 from the map keyed
        // by name.
        val aoVivo = EstadoAoVivo.categorias(listOf(Cat("9", "Esportes"), Cat("8", "Oculta")), mapOf("Esportes" to 4), 10, 1, null, false, { it == "8" }, adulto)
        assertEquals(listOf(EstadoAoVivo.RECENTES, EstadoAoVivo.FAVORITOS, EstadoAoVivo.BUSCAR, EstadoAoVivo.TODOS, "9"), aoVivo.map { it.id })
        assertEquals(4, aoVivo.last().qtd)
        // A saved category "2" is adult, so the first allowed category, "9", is chosen instead.
        assertEquals("9", EstadoAoVivo.categoriaInicialValida("2", null, listOf(Cat("2", "Adultos"), Cat("9", "Esportes")), true, adulto))
    }

    @Test
    fun indiceAoVivoNumeraSemRepetirEBuscaSemAcento() {
        // Id "a" appears twice. The numbering keeps one entry per id and gives 1, 2, 3 with no
        // gap.
        val indice = IndiceAoVivo(listOf(item("a", "São Paulo TV"), item("b", "Adulto 1", "Adult"), item("a", "Outra"), item("c", "Nat.Geo")), adulto)
        assertEquals(mapOf("a" to 1, "b" to 2, "c" to 3), indice.numeros)
        // "SAO paulo" finds "São Paulo TV" whatever the case and accents, and "nat geo" finds
        // "Nat.Geo". A query of only spaces and dots finds nothing.
        assertEquals(listOf("a"), indice.buscar("SAO paulo", semAdulto = true).map { it.id })
        assertEquals(listOf("c"), indice.buscar("nat geo", semAdulto = true).map { it.id })
        assertEquals(emptyList<Item>(), indice.buscar("adulto", semAdulto = true))
        assertEquals(listOf("b"), indice.buscar("adulto", semAdulto = false).map { it.id })
        assertEquals(emptyList<Item>(), indice.buscar(" ... ", semAdulto = false))
        val todos = EstadoAoVivo.canais(EstadoAoVivo.TODOS, emptyList(), indice, emptyList(), emptyList(), emptyList(), true) { adulto(it.orEmpty()) }
        assertEquals(listOf("a", "c"), todos.map { it.id })
    }

    @Test
    fun streamingsAgrupaAsCategoriasPorServicoNaOrdemDosCartoes() {
        // Keys take the form KIND:id. The live category "3" and the adult "5" are left out, and
        // "Drama" joins no card.
        val cats = listOf(
            Kind.MOVIE to Cat("4", "Animes"), Kind.SERIES to Cat("2", "NETFLIX Séries"), Kind.MOVIE to Cat("1", "Filmes Netflix"),
            Kind.LIVE to Cat("3", "Netflix ao vivo"), Kind.MOVIE to Cat("5", "Netflix Adult"), Kind.MOVIE to Cat("6", "Drama"),
        )
        val cartoes = Streamings.montar(cats, adulto)
        assertEquals(listOf("Netflix", "Crunchyroll"), cartoes.map { it.nome })
        // Netflix lists its series key before its movie key, although the movie category comes
        // first in the input. "Animes" goes to the Crunchyroll card.
        assertEquals(listOf("SERIES:2", "MOVIE:1"), cartoes[0].chaves)
        assertEquals(listOf("MOVIE:4"), cartoes[1].chaves)
    }

    @Test
    fun futebolLeOCanalEAGradeFiltraPeloCampeonato() {
        val sp = TimeZone.getTimeZone("America/Sao_Paulo")
        // Calendar months start at zero, so 5 is June. The reference time is noon on 20 June in
        // São Paulo.
        val agora = Calendar.getInstance(sp).apply { set(2026, 5, 20, 12, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val jogo = Futebol.deCanal(item("1", "Brasileirão | Flamengo x Palmeiras | 21:30"), agora, sp)!!
        assertEquals(listOf("Flamengo", "Palmeiras", "Brasileirão"), listOf(jogo.casa, jogo.fora, jogo.campeonato))
        // "21:30" with no date means the same day: 9 h 30 min after noon.
        assertEquals(agora + 9 * 3_600_000L + 30 * 60_000L, jogo.inicio)
        val copa = Futebol.deCanal(item("2", "Copa: Brasil vs Argentina 16h00 21/06"), agora, sp)!!
        // "16h00 21/06" is the next day at 16:00, which is 28 h after noon.
        assertEquals(agora + 28 * 3_600_000L, copa.inicio)
        // A name without the match pattern gives null.
        assertNull(Futebol.deCanal(item("3", "SporTV 2 HD"), agora, sp))

        // The spaces around this championship name are gone in the expected lists, so names are
        // trimmed.
        val vivo = jogo.copy(campeonato = " Brasileirão ")
        val grade = GradeFut(aoVivo = listOf(vivo), maisTarde = listOf(jogo.copy(campeonato = "Libertadores")), amanha = listOf(copa))
        // "Copa" is not among today's championships, so the selection falls back to null and
        // nothing is filtered out.
        assertEquals(VisaoFut(listOf("Brasileirão", "Libertadores"), null, listOf(vivo), listOf(grade.maisTarde[0])), grade.visao(DiaFut.HOJE, "Copa"))
        // Choosing "Brasileirão" keeps its live game and drops the later Libertadores game.
        assertEquals(VisaoFut(listOf("Brasileirão", "Libertadores"), "Brasileirão", listOf(vivo), emptyList()), grade.visao(DiaFut.HOJE, "Brasileirão"))
        // AGORA lists only the live games and the championships they belong to.
        assertEquals(VisaoFut(listOf("Brasileirão"), null, listOf(vivo), emptyList()), grade.visao(DiaFut.AGORA, null))
        assertTrue(grade.visao(DiaFut.AMANHA, "Copa").aoVivo.isEmpty())
    }
}
