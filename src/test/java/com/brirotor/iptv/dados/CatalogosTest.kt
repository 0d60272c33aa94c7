/*
 * Runs the dados catalogs against local Xtream and TMDB test servers: live categories, channels
 * and guide, the VOD list with its disk cache, the home rows and the highlight filled from TMDB,
 * actor pages, streaming genres, football matches and the search indexes. Before each test the
 * shared Cache is cleared, the TMDB base URL and key are pointed at the local server through
 * system properties and TMDB use is turned on; after it both servers stop and the properties are
 * cleared, so no test sees another's data. paraProfile turns the Conta into the Profile the lower
 * layers take.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Kind
import com.brirotor.iptv.conta.Conta
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tmdb.ServidorTmdb
import xtream.ServidorXtream

/** Os catálogos de `dados` como o app os junta, contra os servidores de teste (Xtream e TMDB). */
@RunWith(RobolectricTestRunner::class)
class CatalogosTest {
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val tmdb = ServidorTmdb(File("stubs/tmdb/tmdb.json"))
    /**
     * The provider is empty and the server URL carries the port, which starts the server while
     * fields are built.
     */
    private val conta = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}")
    private val p = conta.paraProfile()

    @Before fun limpar() {
        // Cache is a shared object; without clearing it, a test could be served items left by an
        // earlier one.
        Cache.clear()
        // Set before any catalog call, since the TMDB lookups of the home and highlight tests need
        // the local server.
        System.setProperty("brirotor.tmdb", "http://127.0.0.1:${tmdb.iniciar()}/3")
        System.setProperty("brirotor.tmdb.chave", "chave-demo")
        AppPrefs.useTmdb = true
    }

    @After fun parar() {
        xtream.parar(); tmdb.parar()
        System.clearProperty("brirotor.tmdb"); System.clearProperty("brirotor.tmdb.chave")
    }

    @Test fun aoVivoCategoriasCanaisEGuia() = runBlocking {
        assertEquals("Notícias", catalogoAoVivo.categorias(conta).first().name)
        assertEquals(listOf("101", "102"), catalogoAoVivo.daCategoria(conta, "1").map { it.id })
        assertEquals(6, catalogoAoVivo.todos(conta).size)
        val agora = System.currentTimeMillis() / 1000
        val guia = catalogoAoVivo.programas(conta, "101", completo = false)
        assertTrue(guia.any { it.inicio <= agora && agora < it.fim && it.titulo.isNotEmpty() })
        // programasGuardados returns the same guide that programas fetched for the same channel
        // and mode.
        assertEquals(guia, catalogoAoVivo.programasGuardados(conta, "101", completo = false))
    }

    @Test fun vodPelaListaComCacheEmDisco() = runBlocking {
        val pasta = Files.createTempDirectory("vod").toFile()
        // Lista keeps its disk copies in this folder, so it is set before the first read.
        Lista.iniciar(pasta)
        assertEquals(listOf("10", "11", "12"), Lista.categorias(p, Kind.MOVIE).map { it.id })
        assertEquals(listOf("202"), Lista.daCategoria(p, Kind.MOVIE, "11").map { it.id })
        assertEquals(setOf("201", "202"), Lista.tudo(p, Kind.MOVIE).map { it.id }.toSet())
        // Sem servidor e sem memória, a lista volta do disco (gravado em segundo plano).
        while (pasta.list().orEmpty().count { it.endsWith(".bin") } < 2) Thread.sleep(20)
        // Stopping the server and clearing cats and content in Cache leaves the disk as the only
        // source.
        xtream.parar(); Cache.cats.clear(); Cache.content.clear()
        assertEquals(setOf("201", "202"), Lista.tudo(p, Kind.MOVIE).map { it.id }.toSet())
        assertEquals(3, Lista.categorias(p, Kind.MOVIE).size)
    }

    @Test fun inicioDestaqueComTmdbEAtor() = runBlocking {
        // Each card pairs a streaming name with keys made of the kind and the id joined by a
        // colon.
        assertEquals(listOf("Netflix" to listOf("MOVIE:12")), CatalogoInicio.cartoes(p).map { it.nome to it.chaves })
        assertEquals("A Fuga", CatalogoInicio.novosFilmes(p).first().name)
        assertEquals(listOf("A Cidade"), CatalogoInicio.novasSeries(p).map { it.name })
        val fuga = Lista.tudo(p, Kind.MOVIE).first { it.id == "201" }
        val d = CatalogoDestaque.carregar(p, fuga)
        // The logo path from TMDB is appended to LeitorLogoTmdb.BASE_IMAGEM.
        assertEquals(LeitorLogoTmdb.BASE_IMAGEM + "/fuga-logo-pt.png", d.logo)
        assertEquals("Estúdio Aurora", d.estudio)
        // The release date comes out as day/month/year.
        assertEquals("20/11/2025", d.lancamento)
        val ator = CatalogoVod.ator(p, "Ana Lima")
        assertEquals("Recife, Pernambuco, Brasil", ator.ator?.cidade)
        // O Farol não está no catálogo: fica de fora.
        assertEquals(listOf("A Fuga" to "Júlia", "A Cidade" to "Helena"), ator.obras.map { it.item.name to it.papel })
        // An unknown name gives a result whose ator is null rather than a failure.
        assertNull(CatalogoVod.ator(p, "Ninguém Conhecido").ator)
    }

    @Test fun generoDaFichaEntraNosGenerosDoStreaming() = runBlocking {
        // "Suspense" vem só do gênero que o servidor manda na ficha de A Fuga (categoria Ação).
        val chaves = listOf("MOVIE:10")
        val c = CatalogoStreaming.conteudo(p, chaves)
        // Before the detail of A Fuga is loaded, Suspense, which only that detail carries, is not
        // among the genres.
        assertNull(CatalogoStreaming.generos(p, "Netflix", chaves, c).lista.find { it.nome == "Suspense" })
        // Clears what CatalogoStreaming kept, so the next generos call does not reuse the earlier
        // result.
        CatalogoStreaming.esquecer()
        // Loading the highlight for A Fuga fetches its detail, whose genre then reaches generos.
        CatalogoDestaque.carregar(p, c.filmes.single())
        val g = CatalogoStreaming.generos(p, "Netflix", chaves, c).lista
        assertEquals(listOf("A Fuga"), g.single { it.nome == "Suspense" }.filmes.map { it.name })
    }

    @Test fun jogosDoDiaDosCanaisDeFutebol() = runBlocking {
        val jogos = CatalogoFutebol.jogos(p)
        // Home and away teams come out in the order of the matches, each with its competition.
        assertEquals(listOf("Flamengo" to "Palmeiras", "Grêmio" to "Bahia"), jogos.map { it.casa to it.fora })
        assertEquals(listOf("Brasileirão", "Copa do Brasil"), jogos.map { it.campeonato })
    }

    @Test fun indicesDeBusca() = runBlocking {
        val i = CatalogoBusca.carregar(p)
        // Channel ids go through a set, since the index may hold several entries for one channel.
        assertEquals(6, i.canais.entradas.map { it.first.id }.toSet().size)
        assertEquals(setOf("201", "202"), i.filmes.entradas.map { it.first.id }.toSet())
        assertEquals(listOf("301"), i.series.entradas.map { it.first.id }.distinct())
    }
}
