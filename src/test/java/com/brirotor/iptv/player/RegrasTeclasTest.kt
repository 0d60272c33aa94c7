package com.brirotor.iptv.player

import com.brirotor.iptv.player.RegrasControleAoVivo.Acao
import com.brirotor.iptv.player.RegrasControleAoVivo.Engole
import com.brirotor.iptv.player.RegrasControleAoVivo.Tecla
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** As regras das teclas do controle remoto no player de filme/série e no ao vivo (as teclas em si
 *  passam pelas telas em TelaPlayerTest e PlayerAoVivoTest). */
class RegrasTeclasTest {

    @Test
    fun teclasDoPlayerDeFilme() {
        // O salto de 10 s nunca vai antes do zero, para no fim conhecido e, sem duração, não tem limite.
        assertEquals(0, RegrasPlayer.saltar(4_000, -RegrasPlayer.SALTO_MS, 60_000))
        assertEquals(60_000, RegrasPlayer.saltar(55_000, RegrasPlayer.SALTO_MS, 60_000))
        // Duration 0 counts as unknown, so 60_000 + SALTO_MS = 70_000 passes unclamped; this also
        // fixes SALTO_MS at 10_000.
        assertEquals(70_000, RegrasPlayer.saltar(60_000, RegrasPlayer.SALTO_MS, 0))
        // A barra só some sozinha tocando e sem painel; o foco começa no PLAY.
        assertEquals(5_000L, RegrasPlayer.esconderEm(tocando = true, painelAberto = false))
        assertNull(RegrasPlayer.esconderEm(tocando = true, painelAberto = true))
        assertNull(RegrasPlayer.esconderEm(tocando = false, painelAberto = false))
        // Index 1 in the TV button row for a film with no next episode is the PLAY button.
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
        // From 0 going forward over 4 channels, 1 and 2 have no link, so the zap lands on 3.
        assertEquals(3, zapComEndereco(0, 1, 4) { temLink[it] })
        // From 3 it wraps to 0.
        assertEquals(0, zapComEndereco(3, 1, 4) { temLink[it] })
        // Going back when only 0 has a link comes back to 0.
        assertEquals(0, zapComEndereco(0, -1, 4) { it == 0 })
        // An empty list (size 0) yields 0.
        assertEquals(0, zap(2, 1, 0))
        // Canal anterior: só muda quando o canal mudou de fato.
        assertEquals(2, anteriorDepoisDaTroca(2, 5, null))
        assertEquals(7, anteriorDepoisDaTroca(2, 2, 7))
        // O OK que só abriu a barra tem o resto engolido até ser solto.
        assertTrue(engolirDepoisDe(Acao.MOSTRAR, Tecla.OK))
        assertFalse(engolirDepoisDe(Acao.MOSTRAR, Tecla.DIREITA))
        // An OK held while swallowing gives both fields true. Its release turns the second off.
        // Any other key gives a false first field but keeps the second true.
        assertEquals(Engole(true, true), engolir(ehOk = true, soltou = false, engolindo = true))
        assertEquals(Engole(true, false), engolir(ehOk = true, soltou = true, engolindo = true))
        assertEquals(Engole(false, true), engolir(ehOk = false, soltou = false, engolindo = true))
    }
}
