package com.brirotor.iptv.telas

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.ProgressStore
import com.brirotor.iptv.Watch
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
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

/** Os episódios da série na TV, do servidor de teste, com o progresso salvo do episódio começado. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class TelaEpisodiosTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() { xtream.parar(); ProgressStore.items.clear() }

    @Test fun episodiosComProgressoAbremOEscolhido() {
        Cache.clear(); AppPrefs.useTmdb = false
        // O 2º episódio parou em 20 dos 45 minutos.
        val ep = Item("ep_3012", "A Cidade T1 E2", null, "Drama", Kind.SERIES, "http://x/3012.mp4", seriesId = "301")
        ProgressStore.items.add(Watch(ep, 20 * 60_000L, 45 * 60_000L, 1L))
        val abertos = mutableListOf<String>()
        regra.setContent {
            CompositionLocalProvider(LocalInspectionMode provides true) {
                TelaEpisodios(Familia.TV, p, Item("301", "A Cidade", null, "Drama", Kind.SERIES, null, seriesId = "301"),
                    null, { t, e -> abertos += "T$t ${e.id}" }, {}, {})
            }
        }
        regra.waitUntil(15_000) { regra.onAllNodesWithText("2. Vizinhos").fetchSemanticsNodes().isNotEmpty() }
        regra.onNode(hasText("45 min · faltam 25 min")).assertExists()
        regra.onNode(hasText("1. Chegada") and hasClickAction()).performClick()
        assertEquals(listOf("T1 3011"), abertos)
    }
}
