/*
 * Runs a local HTTP server on a free port. It answers 200 with a generated 32×10 PNG at /logo.png
 * and 404 on every other path, and Marca is composed with LocalLogoMarca pointing at it. Which
 * logo appears is told apart by content description: "Logo" for the remote image and MarcaApp.nome
 * for the built-in one.
 */
package com.brirotor.iptv.tema

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.brirotor.iptv.distribuicao.MarcaApp
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A logo da marca vem do endereço da revenda; sem imagem lá, fica a embutida. */
@RunWith(RobolectricTestRunner::class)
class MarcaTest {
    @get:Rule val regra = createComposeRule()
    /**
     * Port 0 lets the system pick a free port, which is read back later from
     * servidor.address.port.
     */
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun subir() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(32, 10, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
        servidor.createContext("/") { t ->
            val achou = t.requestURI.path == "/logo.png"
            // A length of -1 sends no body with the 404. A positive length sends exactly png.size
            // bytes.
            t.sendResponseHeaders(if (achou) 200 else 404, if (achou) png.size.toLong() else -1)
            if (achou) t.responseBody.write(png)
            // Closing the exchange ends the response for the client.
            t.close()
        }
        servidor.start()
    }

    @After
    fun parar() = servidor.stop(0)

    private fun mostrar(caminho: String, descricao: String): Boolean {
        regra.setContent {
            CompositionLocalProvider(LocalLogoMarca provides "http://127.0.0.1:${servidor.address.port}$caminho") { Marca() }
        }
        val achou = { regra.onAllNodesWithContentDescription(descricao).fetchSemanticsNodes().isNotEmpty() }
        // waitUntil fails the test if the description does not appear within 10 s.
        regra.waitUntil(10_000) { achou() }
        return achou()
    }

    @Test
    fun aLogoRemotaChegaDoEndereco() {
        assertTrue(mostrar("/logo.png", "Logo"))
    }

    @Test
    fun semImagemNoEnderecoFicaAEmbutida() {
        assertTrue(mostrar("/outra.png", MarcaApp.nome))
        // After the built-in logo appears, the test lets pending work finish and then checks that
        // no remote logo turned up.
        regra.waitForIdle()
        assertTrue(regra.onAllNodesWithContentDescription("Logo").fetchSemanticsNodes().isEmpty())
    }
}
