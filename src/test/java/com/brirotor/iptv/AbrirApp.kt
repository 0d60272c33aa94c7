package com.brirotor.iptv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import revenda.PainelRevenda
import xtream.ServidorXtream

/**
 * A partida do app como o seu hospedeiro (Robolectric) a faz: os substitutos do Xtream e do painel
 * no ar em 127.0.0.1, `brirotor.painel` apontando para o painel, a MainActivity aberta. Imprime o
 * que a primeira tela mostra e grava a imagem dela em target/primeira-tela.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AbrirApp {
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val enderecoXtream = "http://127.0.0.1:${xtream.iniciar()}"
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"), enderecoXtream)
    init { System.setProperty("brirotor.painel", "http://127.0.0.1:${painel.iniciar()}") }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @After fun parar() { xtream.parar(); painel.parar() }

    @Test
    fun primeiraTela() {
        app.waitForIdle()
        println("Servidor Xtream: $enderecoXtream (conta demo / demo123)")
        println(app.onRoot(useUnmergedTree = true).printToString(maxDepth = 40))
        val png = File("target/primeira-tela.png")
        runCatching {
            // Desenha a janela num bitmap (gráficos nativos do Robolectric).
            val janela = app.activity.window.decorView
            val imagem = Bitmap.createBitmap(janela.width, janela.height, Bitmap.Config.ARGB_8888)
            app.runOnUiThread { janela.draw(Canvas(imagem)) }
            png.outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Imagem: ${png.absolutePath}")
        }.onFailure { png.delete(); println("Sem imagem: o Robolectric não capturou a tela (${it.message})") }
        app.onAllNodesWithText("Entrar", useUnmergedTree = true).onFirst().assertExists()
    }
}
