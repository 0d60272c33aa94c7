package com.brirotor.iptv.telas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.nav.Tela
import com.brirotor.iptv.telas.comum.Busca
import com.brirotor.iptv.telas.comum.EscopoBusca
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/**
 * A busca contra o servidor de teste, com o catálogo de exemplo e mais 25 filmes "Sem Fuga N"
 * (mais do que cabe numa seção): acha e abre um filme; fatia, "ver mais" e buscas recentes; o
 * teclado da TV.
 */
@RunWith(RobolectricTestRunner::class)
class TelaBuscaTest {
    @get:Rule val regra = regraCompose()
    /**
     * A temporary copy of the catalog, so the shared stub file is never changed; it is deleted
     * when the JVM exits.
     */
    private val catalogo = File.createTempFile("catalogo", ".json").apply {
        deleteOnExit()
        // IDs 901 to 925 in category "10". Each entry ends in a comma, which stays valid JSON only
        // because the original item list is not empty.
        val extras = (1..25).joinToString("") { """{"id": "${900 + it}", "tipo": "movie", "categoria": "10", "nome": "Sem Fuga $it"},""" }
        // The replace needs the exact text `"itens": [`. With other spacing nothing is inserted
        // and the counts below fail.
        writeText(File("stubs/xtream/catalogo.json").readText().replace("\"itens\": [", "\"itens\": [$extras"))
    }
    private val xtream = ServidorXtream(catalogo)
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    @Test
    fun achaOFilmeEAbreODetalhe() {
        Cache.clear()
        val idas = mutableListOf<Tela>()
        regra.setContent { TelaBusca(Familia.CEL_EM_PE, p, EscopoBusca.TUDO, "p1", { idas += it }, {}) }
        // "fuga" matches "A Fuga" and the 25 "Sem Fuga N" films: 26 results.
        regra.onNode(hasSetTextAction()).performTextInput("fuga")
        val achado = hasText("A Fuga") and hasClickAction()
        esperar(achado)
        regra.onNode(achado).performScrollTo().performClick()
        assertEquals("A Fuga", (idas.single() as Tela.FilmeDetalhe).item.name)
    }

    @Test
    fun fatiaVerMaisEBuscasRecentesDoPerfil() {
        Cache.clear()
        // The profile is held as state, so changing it recomposes the same screen instance.
        var perfil by mutableStateOf("p1")
        regra.setContent { TelaBusca(Familia.CEL_EM_PE, p, EscopoBusca.TUDO, perfil, {}, {}) }
        regra.onNode(hasSetTextAction()).performTextInput("fuga")
        esperar(hasText("A Fuga"))
        // Em "Tudo", 20 dos 26 filmes e nenhum "ver mais"; na aba "Filmes", o resto pelo "ver mais".
        regra.onAllNodes(hasText("FILME")).assertCountEquals(Busca.PAGINA)
        regra.onAllNodes(hasText("Ver mais")).assertCountEquals(0)
        tocar(hasText("Filmes") and hasClickAction())
        esperar(hasText("Ver mais"))
        tocar(hasText("Ver mais"))
        regra.waitForIdle()
        // After "Ver mais", all 26 films are listed.
        regra.onAllNodes(hasText("FILME")).assertCountEquals(26)
        // O termo vazio lista a busca feita, só para o perfil dela; um toque busca de novo.
        regra.onNode(hasSetTextAction()).performTextClearance()
        // With an empty term, the previous search shows up as a tappable "fuga".
        esperar(hasText("fuga") and hasClickAction())
        tocar(hasText("fuga") and hasClickAction())
        esperar(hasText("A Fuga"))
        regra.onNode(hasSetTextAction()).performTextClearance()
        perfil = "p2"
        regra.waitForIdle()
        // p2 has no recent searches, so the header is not shown at all.
        regra.onAllNodes(hasText("BUSCAS RECENTES")).assertCountEquals(0)
    }

    @Test
    fun tecladoDaTvDigitaOTermo() {
        Cache.clear()
        regra.setContent { TelaBusca(Familia.TV, p, EscopoBusca.TUDO, "p1", {}, {}) }
        // The TV keys are uppercase and the term is shown as "FUGA", yet it still finds "A Fuga".
        listOf("F", "U", "G", "A").forEach { tocar(hasText(it) and hasClickAction()) }
        esperar(hasText("A Fuga") and hasClickAction())
        regra.onNode(hasText("FUGA")).assertExists()
    }

    /** Pela ação de clique: o que fica abaixo da dobra não rola na tela pequena do Robolectric. */
    private fun tocar(alvo: SemanticsMatcher) = regra.onNode(alvo).performSemanticsAction(SemanticsActions.OnClick)

    /** Quadros só quando o teste pede, até haver [quantos] nós [alvo]: os índices e a busca chegam em outra thread. */
    private fun esperar(alvo: SemanticsMatcher, quantos: Int = 1) {
        regra.mainClock.autoAdvance = false
        // Retries until the count is exactly [quantos], for up to 200 × 50 ms; the assert then
        // fails if it never got there.
        repeat(200) { if (regra.onAllNodes(alvo).fetchSemanticsNodes().size != quantos) { Thread.sleep(50); regra.mainClock.advanceTimeByFrame() } }
        regra.mainClock.autoAdvance = true
        regra.onAllNodes(alvo).assertCountEquals(quantos)
    }
}
