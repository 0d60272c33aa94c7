/*
 * Serves an M3U playlist from an in-process HTTP server and renders the live screen for a profile
 * that points at it. The playlist lists one channel address under two groups and adds a movie, so
 * the screen must keep both channel rows and leave out the movie.
 */
package com.brirotor.iptv

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** As telas da v1 com um perfil de playlist M3U. */
@RunWith(RobolectricTestRunner::class)
class LegadoTelasTest {
    @get:Rule val regra = regraCompose()
    /**
     * Port 0 lets the system pick a free port, which is read back when building the profile URL.
     */
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After fun parar() = servidor.stop(0)

    @Test
    fun aoVivoDaPlaylistMostraSoOsCanaisMesmoComEnderecoRepetido() {
        // O mesmo endereço em dois grupos, como é comum, e um filme.
        val lista = """
            #EXTM3U
            #EXTINF:-1 group-title="Notícias",Globo News
            http://tv.example/live/demo/demo123/1.ts
            #EXTINF:-1 group-title="Favoritos",Globo News
            http://tv.example/live/demo/demo123/1.ts
            #EXTINF:-1 group-title="Filmes",A Fuga
            http://tv.example/movie/demo/demo123/2.mp4
        """.trimIndent().toByteArray()
        servidor.createContext("/lista.m3u") { t ->
            t.sendResponseHeaders(200, lista.size.toLong())
            t.responseBody.write(lista)
            t.close()
        }
        servidor.start()
        val perfil = Profile("m3u", "Lista", m3uUrl = "http://127.0.0.1:${servidor.address.port}/lista.m3u")
        regra.setContent { LiveScreen(perfil, { _, _, _, _ -> }, {}) }
        // The list loads asynchronously, so the test polls for up to 15 seconds; exactly 2 rows
        // shows the repeated address was not merged.
        regra.waitUntil(15_000) { regra.onAllNodesWithText("Globo News").fetchSemanticsNodes().size == 2 }
        // This runs only after the wait, so the movie's absence reflects a loaded list.
        regra.onNodeWithText("A Fuga").assertDoesNotExist()
    }
}
