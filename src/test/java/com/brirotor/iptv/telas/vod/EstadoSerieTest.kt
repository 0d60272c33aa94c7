/*
 * Loads series "301" from the Xtream stub through rememberEstadoSerie. It checks the seasons and
 * episodes, which episode the watch button offers, and how each episode row reads. The watched
 * list is written to SharedPreferences under the profile's key before VistosVod.usarPerfil runs,
 * so those two steps must stay in this order.
 */
package com.brirotor.iptv.telas.vod

import android.content.Context
import androidx.compose.material3.Text
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.AppPrefs
import com.brirotor.iptv.Cache
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.dados.VistosVod
import com.brirotor.iptv.telas.comum.EpisodiosVod
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.ServidorXtream

/** A série do servidor de teste: temporadas, episódios e o que já foi visto. */
@RunWith(RobolectricTestRunner::class)
class EstadoSerieTest {
    @get:Rule val regra = regraCompose()
    private val xtream = ServidorXtream(File("stubs/xtream/catalogo.json"))
    private val p = Conta("", "demo", "demo123", "http://127.0.0.1:${xtream.iniciar()}").paraProfile()

    @After fun parar() = xtream.parar()

    @Test fun temporadasEpisodiosEOProximoDepoisDoVisto() {
        Cache.clear(); AppPrefs.useTmdb = false
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so usarPerfil already sees episode 3011 marked as watched
        // for profile "p1".
        ctx.getSharedPreferences(VistosVod.PREFS, Context.MODE_PRIVATE).edit().putString("vistos@p1", "SERIES:3011").commit()
        VistosVod.usarPerfil(ctx, "p1")
        lateinit var e: EstadoSerie
        regra.setContent {
            e = rememberEstadoSerie(p, Item("301", "A Cidade", null, "Drama", Kind.SERIES, null, seriesId = "301"))
            // rememberParaAssistir gives the episode position and a continue flag, or null until
            // they are known. The button text comes from EpisodiosVod.rotuloAssistir.
            rememberParaAssistir(e)?.let { (pos, continuar) -> Text(EpisodiosVod.rotuloAssistir(pos, continuar, e.temporadas)) }
        }
        regra.waitUntil(10_000) { e.dados != null }
        // Season 1 holds 3011 and 3012, and season 2 holds 3021.
        assertEquals(listOf("1" to listOf("3011", "3012"), "2" to listOf("3021")), e.temporadas.map { (n, eps) -> n to eps.map { it.id } })
        // O 1º foi visto: a série segue no 2º, sem retomar.
        regra.onNodeWithText("Assistir T1 · E2").assertExists()
        val (visto, naoVisto) = e.temporadas[0].second
        // With a 45-minute duration, a watched episode reads "45 min · assistido" with full
        // progress (1f), and an unwatched one reads "45 min" with 0f.
        assertEquals("45 min · assistido" to 1f, estadoEpisodio(visto, 45))
        assertEquals("45 min" to 0f, estadoEpisodio(naoVisto, 45))
    }
}
