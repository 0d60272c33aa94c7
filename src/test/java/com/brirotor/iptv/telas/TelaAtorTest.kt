package com.brirotor.iptv.telas

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tmdb.ServidorTmdb
import xtream.ServidorXtream

/** A página do ator, contra os servidores de teste (Xtream e TMDB). */
@RunWith(RobolectricTestRunner::class)
class TelaAtorTest {
    @get:Rule val regra = createComposeRule()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val tmdb = ServidorTmdb(File("stubs/tmdb/tmdb.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    /**
     * Runs before setContent so the screen reads the test TMDB address and key.
     */
    @Before fun subir() {
        Cache.clear()
        // The base URL includes the "/3" path segment.
        System.setProperty("brirotor.tmdb", "http://127.0.0.1:${tmdb.iniciar()}/3")
        System.setProperty("brirotor.tmdb.chave", "chave-demo")
        AppPrefs.useTmdb = true
    }

    @After fun parar() {
        xtream.parar(); tmdb.parar()
        System.clearProperty("brirotor.tmdb"); System.clearProperty("brirotor.tmdb.chave")
    }

    /** Quadros só quando o teste pede: as respostas chegam em outra thread. */
    private fun esperar(m: SemanticsMatcher) {
        regra.mainClock.autoAdvance = false
        // Up to 200 tries of 50 ms (about 10 s). It stops advancing once the node exists and fails
        // nothing itself; the following onNode does.
        repeat(200) { if (regra.onAllNodes(m).fetchSemanticsNodes().isEmpty()) { Thread.sleep(50); regra.mainClock.advanceTimeByFrame() } }
        // Automatic advance comes back so the later click settles normally.
        regra.mainClock.autoAdvance = true
    }

    @Test
    fun atorMostraAsObrasDaListaEAbreUma() {
        val abertos = mutableListOf<Item>()
        regra.setContent { TelaAtor(Familia.CEL_EM_PE, p, "Ana Lima", { abertos += it }, {}) }
        // substring: the card's text may hold more than the title.
        val obra = hasText("A Cidade", substring = true) and hasClickAction()
        esperar(obra)
        regra.onNode(obra).performScrollTo().performClick()
        assertEquals(listOf("A Cidade"), abertos.map { it.name })
    }
}
