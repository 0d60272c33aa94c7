/*
 * Checks Repo's catalog reads against a local Xtream test server loaded from a JSON stub: live and
 * movie categories, items and stream URLs, VOD metadata, series seasons, the EPG and an M3U
 * playlist. JUnit builds a new instance per test, so each test starts its own server while the
 * fields are built and stops it in parar.
 */
package com.brirotor.iptv

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** O catálogo lido pelo [Repo] no servidor de teste, como o app o lê. */
@RunWith(RobolectricTestRunner::class)
class RepoTest {
    private val servidor = ServidorXtream(File("stubs/xtream/catalogo.json"))
    /**
     * iniciar() is used for the port it returns, so the server is already listening before any
     * Repo call.
     */
    private val host = "http://127.0.0.1:${servidor.iniciar()}"
    /**
     * The wrong-password check below copies this profile and changes only pass.
     */
    private val perfil = Profile("xtream", "demo", host, "demo", "demo123")

    @After fun parar() = servidor.parar()

    @Test
    fun categoriasEItensDoAoVivoEFilmes() {
        assertTrue(Cat("3", "Futebol - Jogos do Dia") in Repo.categories(perfil, Kind.LIVE))
        val jogos = Repo.byCategory(perfil, Kind.LIVE, "3")
        assertEquals(listOf("104", "105"), jogos.map { it.id })
        // Live URLs are host/live/user/pass/id.ts, so id 104 gives .../live/demo/demo123/104.ts.
        assertEquals("$host/live/demo/demo123/104.ts", jogos[0].url)
        val filme = Repo.movies(perfil).first { it.id == "202" }
        assertEquals("$host/movie/demo/demo123/202.mkv", filme.url)
        assertEquals("Comédia", Repo.vodMeta(perfil, "202").genero)
        // Sem a senha certa, nada do catálogo.
        assertTrue(Repo.all(perfil.copy(pass = "errada"), Kind.LIVE).isEmpty())
    }

    @Test
    fun serieComTemporadasEmOrdem() {
        val serie = Repo.series(perfil).single()
        val dados = Repo.seriesInfo(perfil, serie.seriesId!!)
        // Seasons come back as pairs of season number and episode list, in ascending order, here
        // "1" then "2".
        assertEquals(listOf("1", "2"), dados.seasons.map { it.first })
        assertEquals(2, dados.meta.temporadas)
        // Episode URLs use the series path and keep the file's own extension, mp4 here, where live
        // uses .ts.
        assertEquals("$host/series/demo/demo123/3021.mp4", dados.seasons[1].second.single().url)
    }

    @Test
    fun epgDoCanalComTextosDecodificados() {
        // EPG timestamps are Unix seconds, so the clock in milliseconds is divided by 1000.
        val agora = System.currentTimeMillis() / 1000
        val curto = Repo.shortEpg(perfil, "101")
        assertTrue(agora >= curto[0].startTs && agora < curto[0].endTs)
        assertTrue(curto[0].title in listOf("Jornal das Dez", "Em Pauta"))
        // For the same channel, the full guide must hold more entries than the short one.
        assertTrue(Repo.fullEpg(perfil, "101").size > curto.size)
    }

    @Test
    fun playlistM3uELogoDeReserva() {
        val itens = Repo.m3u("$host/get.php?username=demo&password=demo123&type=m3u_plus&output=ts")
        assertEquals("Notícias", itens.first { it.name == "Globo News" }.group)
        // The entry whose URL ends in /3011.mp4 must come out of the M3U parser as SERIES.
        assertEquals(Kind.SERIES, itens.first { it.url!!.endsWith("/3011.mp4") }.kind)
        assertEquals(
            "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/brazil/globo-news-br.png",
            Repo.logoFallback("GLOBO NEWS HD"),
        )
    }
}
