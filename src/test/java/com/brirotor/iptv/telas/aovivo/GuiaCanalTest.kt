/*
 * Exercises the "A seguir" timeline of ASeguirLinhaDoTempo in two ways. The first uses channel
 * 101's guide, loaded from the Xtream stub through rememberProgramas. The second uses hand-made
 * programs in a box too short for every row. Visibility is measured with postos, so only nodes
 * actually placed count. The pure helpers RegrasAoVivoTv.quantosCabem and selo are also checked
 * with small numbers.
 */
package com.brirotor.iptv.telas.aovivo

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.unit.dp
import com.brirotor.iptv.Cache
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.telas.comum.Programa
import com.brirotor.iptv.telas.comum.RegrasAoVivoTv
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** A linha do tempo "A seguir" de um canal, com a guia vinda do servidor de teste. */
@RunWith(RobolectricTestRunner::class)
class GuiaCanalTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val conta = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}")

    @After fun parar() = xtream.parar()

    /** Quantos textos [t] estão postos (as medições do SubcomposeLayout ficam compostas, sem lugar). */
    private fun postos(t: String) = regra.onAllNodesWithText(t).fetchSemanticsNodes().count { it.layoutInfo.isPlaced }

    @Test fun linhaDoTempoDoCanal() {
        Cache.clear()
        regra.setContent {
            val agora = rememberAgora().value
            // rememberProgramas gives null until the guide loads, and nothing is composed until
            // then. Only programs ending after agora are passed, so shows that have already ended
            // are left out.
            rememberProgramas(conta, "101", completo = false)?.let { progs ->
                ASeguirLinhaDoTempo(progs.filter { it.fim > agora }, agora, Modifier.width(600.dp))
            }
        }
        // Waiting for a program title ensures the guide has loaded before counting the header and
        // the other entries.
        regra.waitUntil(10_000) { postos("Jornal das Dez") > 0 }
        assertEquals(1, postos("A seguir"))
        assertTrue(postos("Em Pauta") > 0)
    }

    @Test fun soCabeOQueNaoPassaDaAltura() {
        // Each program runs 3600 units from its start. The selo check below shows these units are
        // seconds.
        val p = { t: String, i: Long -> Programa(t, i, i + 3600) }
        regra.setContent { ASeguirLinhaDoTempo(listOf(p("Um", 0), p("Dois", 3600), p("Três", 7200)), 0, Modifier.width(600.dp).height(90.dp)) }
        // Cabem o cabeçalho e uma linha: só "Um" é posto na tela.
        assertEquals(listOf(1, 0, 0), listOf("Um", "Dois", "Três").map(::postos))
        // A 40 header in a height of 100 leaves 60. The first row (30) fits, giving 70. The second
        // (50) would reach 120, so the count stops at 1, even though the third row (10) would
        // still fit.
        assertEquals(1, RegrasAoVivoTv.quantosCabem(40, listOf(30, 50, 10), 100))
        // A start 61 s away reads "em 2 min", so the minutes are rounded up and then put into the
        // %1$s slot.
        assertEquals("em 2 min", RegrasAoVivoTv.selo(p("x", 61), 0, true, "em %1\$s"))
    }
}
