package com.brirotor.iptv.player

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasText
import com.brirotor.iptv.regraCompose
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyPress
import com.brirotor.iptv.Kind
import com.brirotor.iptv.Repo
import com.brirotor.iptv.conta.Conta
import com.brirotor.iptv.nav.Familia
import com.brirotor.iptv.telas.comum.GradeEpg
import java.io.File
import java.util.TimeZone
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xtream.ServidorXtream

/** Um canal do servidor de teste no player ao vivo: a barra de agora/a seguir vem do EPG. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class PlayerAoVivoTest {
    @get:Rule val regra = regraCompose()
    private val servidor = ServidorXtream(File("stubs/xtream/catalogo.json"))
    /**
     * Each paraProfile() call below builds the profile from this same account.
     */
    private val conta = Conta("demo", "demo", "demo123", "http://127.0.0.1:${servidor.iniciar()}")

    @After fun parar() = servidor.parar()

    /** O relógio da tela anda um quadro por consulta: a barra não some antes de a guia chegar. */
    private fun espera(texto: String) = regra.waitUntil(15_000) {
        regra.mainClock.advanceTimeByFrame()
        regra.onAllNodes(hasText(texto)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun canalMostraAgoraEASeguirDoEpgEZapeia() {
        val canais = Repo.byCategory(conta.paraProfile(), Kind.LIVE, "1")
        val epg = GradeEpg.programas(Repo.shortEpg(conta.paraProfile(), canais[0].id), TimeZone.getDefault())
        // Converted to seconds, the unit in which noAr and aSeguir take "now" here.
        val agora = System.currentTimeMillis() / 1000
        var tela: android.view.View? = null
        // With the manual clock, frames advance only inside espera. The bar's hide timer cannot
        // run ahead of the EPG response.
        regra.mainClock.autoAdvance = false
        // The view is kept so focus can be requested on it before the key press.
        regra.setContent { tela = LocalView.current; PlayerAoVivo(Familia.TV, conta, canais[0], canais, voltar = {}) }

        // First the programme on air, then exactly one following programme, both taken from the
        // same EPG the screen loads.
        espera(GradeEpg.noAr(epg, agora)!!.titulo)
        espera(GradeEpg.aSeguir(epg, agora, 1).single().titulo)
        // Sem decodificador aqui, o canal cai no aviso de erro.
        espera("Canal fora do ar")
        // Baixo troca de canal, e a barra passa ao guia do novo canal.
        // A janela do teste não dá o foco à vista sozinha, como a do aparelho faz.
        regra.runOnUiThread { tela!!.requestFocus() }
        regra.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(ACTION_DOWN, KEYCODE_DPAD_DOWN)))
        // This title must come from the next channel's guide, which proves the zap happened.
        espera("CNN Agora")
    }
}
