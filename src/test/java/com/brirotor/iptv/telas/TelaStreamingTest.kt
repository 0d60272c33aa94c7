package com.brirotor.iptv.telas

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.regraCompose
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xtream.ServidorXtream

/**
 * A página de um streaming: no celular em pé, o Top 10 das categorias dadas (tocar seleciona, tocar
 * de novo abre); na TV, um gênero abre a grade dele.
 */
@RunWith(RobolectricTestRunner::class)
class TelaStreamingTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    /**
     * The catalog loads from the local server in the background, so this waits up to 15 s for any
     * node with the text.
     */
    private fun esperar(t: String) = regra.waitUntil(15_000) { regra.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test fun topDezSelecionaEAbre() {
        // Clearing the shared cache and turning off useTmdb means titles come only from the stub
        // catalog, not from data left by an earlier test.
        Cache.clear(); AppPrefs.useTmdb = false
        val idas = mutableListOf<Tela>()
        regra.setContent {
            CompositionLocalProvider(LocalInspectionMode provides true) {
                TelaStreaming(Familia.CEL_EM_PE, p, "Netflix", listOf("MOVIE:10", "SERIES:20"), { idas += it }, {})
            }
        }
        // Filmes e séries intercalados: o 1º é o filme, em destaque no topo.
        esperar("A Fuga")
        // The match needs the content description and a click action, so the click goes to the
        // card itself and not to a text inside it.
        val cidade = hasContentDescription("#2 A Cidade") and hasClickAction()
        regra.onNode(cidade).performClick()
        esperar("A Cidade")
        // The first tap only selects the card, so nothing has been opened yet.
        assertEquals(emptyList<Tela>(), idas)
        // A second tap on the card that is already selected opens its detail.
        regra.onNode(cidade).performClick()
        assertEquals(listOf("A Cidade"), idas.map { (it as Tela.SerieDetalhe).item.name })
    }

    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun naTvOGeneroAbreSuaGrade() {
        Cache.clear(); AppPrefs.useTmdb = false
        val idas = mutableListOf<Tela>()
        // Genre navigation is kept in state, so the test swaps in the genre screen the way
        // navigation would. Every other destination goes to idas.
        var genero by mutableStateOf<Tela.GeneroStreaming?>(null)
        regra.setContent {
            CompositionLocalProvider(LocalInspectionMode provides true) {
                val g = genero
                if (g == null) TelaStreaming(Familia.TV, p, "Netflix", listOf("MOVIE:10", "SERIES:20"), { if (it is Tela.GeneroStreaming) genero = it else idas += it }, {})
                else TelaGeneroStreaming(Familia.TV, p, g.servico, g.catIds, g.genero, { idas += it }, {})
            }
        }
        esperar("Todos")
        // O "Todos" dos filmes, no fim da página (pela ação de clique: na TV a página rola só o
        // mínimo para o foco, e o toque cairia fora do cartão).
        regra.onAllNodes(hasText("Todos") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        val capa = hasText("A Fuga") and hasClickAction()
        // The genre grid loads on its own, so this waits again before clicking the cover.
        regra.waitUntil(15_000) { regra.onAllNodes(capa).fetchSemanticsNodes().isNotEmpty() }
        regra.onAllNodes(capa).onFirst().performClick()
        // Only the movie detail reaches idas, because opening the genre was routed to genero.
        assertEquals(listOf("A Fuga"), idas.map { (it as Tela.FilmeDetalhe).item.name })
    }
}
