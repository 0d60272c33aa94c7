/*
 * Starts the Xtream stub server from a JSON catalog, points a Conta at its port and composes
 * rememberEstadoCanais for profile "p1". The test waits for the index and the open category to
 * load, then checks the category order and counts. It also checks that the adult category stays
 * empty while AdultGate is locked and fills once it is unlocked, and that the Buscar category
 * filters by the typed text.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.material3.Text
import com.brirotor.iptv.regraCompose
import com.brirotor.iptv.AdultGate
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** A lista de canais do Ao vivo contra o servidor de teste: categorias, busca e a trava adulta. */
@RunWith(RobolectricTestRunner::class)
class EstadoCanaisTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val conta = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}")

    /**
     * AdultGate.unlocked is global, so it is reset after each test to keep an unlocked gate from
     * reaching other tests.
     */
    @After fun parar() { xtream.parar(); AdultGate.unlocked = false }

    @Test fun categoriasBuscaETravaAdulta() {
        // Clearing Cache makes the state fetch from the stub instead of reusing data left by an
        // earlier test.
        Cache.clear(); AdultGate.unlocked = false
        lateinit var e: EstadoCanais
        regra.setContent {
            e = rememberEstadoCanais(conta, "p1", null, tv = false)
            Text(e.canais.joinToString { it.name })
        }
        regra.waitUntil(10_000) { e.indice != null && e.daCat != null }
        val cats = e.listaCats
        assertEquals(listOf("★ Favoritos", "Recentes", "Buscar", "Todos", "Notícias", "Esportes", "Futebol - Jogos do Dia", "Adultos +18"), cats.map { it.nome })
        // Exactly one category carries the adult flag, and its id is "4".
        assertEquals(listOf(true), cats.filter { it.adulta }.map { it.id == "4" })
        // Travado, "Todos" não conta o canal adulto; a 1ª categoria aberta é a primeira liberada.
        assertEquals(5, cats.first { it.id == "__all" }.qtd)
        assertEquals(listOf("Globo News", "CNN Brasil"), e.canais.map { it.name })

        // While the gate is locked, category 4 finishes loading (daCat is set) but its channel
        // list is empty.
        regra.runOnIdle { e.escolherCat("4") }
        regra.waitForIdle()
        regra.waitUntil(10_000) { e.daCat != null }
        assertTrue(e.canais.isEmpty())
        // The gate is opened without choosing the category again. The test expects the list to
        // refill by itself.
        regra.runOnIdle { AdultGate.unlocked = true }
        regra.waitForIdle()
        regra.waitUntil(10_000) { e.canais.isNotEmpty() }
        assertEquals(listOf("Canal Adulto"), e.canais.map { it.name })

        // "__buscar" together with busca = "cnn" should leave only "CNN Brasil" out of the stub's
        // channels.
        regra.runOnIdle { e.escolherCat("__buscar"); e.busca = "cnn" }
        regra.waitForIdle()
        regra.waitUntil(10_000) { e.canais.isNotEmpty() }
        assertEquals(listOf("CNN Brasil"), e.canais.map { it.name })
    }
}
