package com.brirotor.iptv.player

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_MEDIA_PAUSE
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.player.RegrasControleAoVivo.Acao
import com.brirotor.iptv.player.RegrasControleAoVivo.Engole
import com.brirotor.iptv.player.RegrasControleAoVivo.Tecla
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** As teclas do controle remoto no player de filme/série e no ao vivo. */
@RunWith(RobolectricTestRunner::class)
class RegrasTeclasTest {

    @Test
    fun teclasDoPlayerDeFilme() {
        val n = NucleoPlayer(ApplicationProvider.getApplicationContext(), false)
        val toque = mutableIntStateOf(0)
        val visivel = mutableStateOf(false)
        val rapida = mutableStateOf(false)
        val teclas = ControlesBlackPlayerBlackCorpoClosure5x1(n, true, toque, visivel, rapida)
        fun aperta(k: Int, acao: Int = ACTION_DOWN) = teclas(KeyEvent(android.view.KeyEvent(acao, k)))
        // Barra fechada: as setas laterais saltam 10 s (nunca antes do zero) e mostram a barra rápida.
        assertTrue(aperta(KEYCODE_DPAD_RIGHT))
        assertEquals(10_000, n.exo.currentPosition)
        assertTrue(rapida.value && !visivel.value)
        aperta(KEYCODE_DPAD_LEFT); aperta(KEYCODE_DPAD_LEFT)
        assertEquals(0, n.exo.currentPosition)
        // Soltar a tecla passa adiante; OK abre a barra, e com ela aberta as setas ficam com os botões.
        assertFalse(aperta(KEYCODE_DPAD_CENTER, ACTION_UP))
        assertTrue(aperta(KEYCODE_DPAD_CENTER) && visivel.value)
        assertFalse(aperta(KEYCODE_DPAD_RIGHT))
        assertTrue(aperta(KEYCODE_MEDIA_PAUSE))
        assertFalse(n.exo.playWhenReady)
        assertEquals(6, toque.intValue)
        n.liberar()
        // O salto para no fim conhecido; a barra só some sozinha tocando e sem painel; foco no PLAY.
        assertEquals(60_000, RegrasPlayer.saltar(55_000, RegrasPlayer.SALTO_MS, 60_000))
        assertEquals(5_000L, RegrasPlayer.esconderEm(tocando = true, painelAberto = false))
        assertNull(RegrasPlayer.esconderEm(tocando = true, painelAberto = true))
        assertNull(RegrasPlayer.esconderEm(tocando = false, painelAberto = false))
        assertEquals(1, RegrasPlayer.focoInicial(RegrasPlayer.botoes(tv = true, serie = false, temProximo = false)))
    }

    @Test
    fun teclasDoAoVivo() = with(RegrasControleAoVivo) {
        // Cima/baixo sempre zapeiam; OK e laterais abrem a barra fechada e ficam com os botões na aberta.
        assertEquals(Acao.CANAL_ACIMA, acao(Tecla.CIMA, visivel = true))
        assertEquals(Acao.CANAL_ABAIXO, acao(Tecla.BAIXO, visivel = false))
        assertEquals(Acao.MOSTRAR, acao(Tecla.OK, visivel = false))
        assertEquals(Acao.NADA, acao(Tecla.DIREITA, visivel = true))
        assertEquals(Acao.NADA, acao(Tecla.OUTRA, visivel = false))
        assertTrue(voltarFechaBarra(true) && !voltarFechaBarra(false))
        // O zap dá a volta na lista e pula canais sem endereço; sem nenhum outro, fica onde está.
        val temLink = listOf(true, false, false, true)
        assertEquals(3, zapComEndereco(0, 1, 4) { temLink[it] })
        assertEquals(0, zapComEndereco(3, 1, 4) { temLink[it] })
        assertEquals(0, zapComEndereco(0, -1, 4) { it == 0 })
        assertEquals(0, zap(2, 1, 0))
        // Canal anterior: só muda quando o canal mudou de fato.
        assertEquals(2, anteriorDepoisDaTroca(2, 5, null))
        assertEquals(7, anteriorDepoisDaTroca(2, 2, 7))
        // O OK que só abriu a barra tem o resto engolido até ser solto.
        assertTrue(engolirDepoisDe(Acao.MOSTRAR, Tecla.OK))
        assertFalse(engolirDepoisDe(Acao.MOSTRAR, Tecla.DIREITA))
        assertEquals(Engole(true, true), engolir(ehOk = true, soltou = false, engolindo = true))
        assertEquals(Engole(true, false), engolir(ehOk = true, soltou = true, engolindo = true))
        assertEquals(Engole(false, true), engolir(ehOk = false, soltou = false, engolindo = true))
    }
}
