package com.brirotor.iptv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** O controle parental: quais grupos são adultos, o preenchimento do grupo e o PIN. */
@RunWith(RobolectricTestRunner::class)
class AdultGateTest {
    @Test
    fun grupoAdultoPeloNome() {
        listOf("Adultos +18", "ERÓTICOS", "18+ Filmes", "Canal XXX").forEach { assertTrue(it, AdultGate.isAdult(it)) }
        listOf("Adultério", "Sexologia", "2018+", "Filmes", null).forEach { assertFalse("$it", AdultGate.isAdult(it)) }
    }

    @Test
    fun itensSemGrupoRecebemOdaCategoriaAdulta() {
        val cats = listOf(Cat("1", "Filmes"), Cat("4", "Adultos"))
        val itens = listOf(
            Item("a", "A", null, null, Kind.LIVE, null, categoriaId = "4"),
            Item("b", "B", null, null, Kind.LIVE, null),
            Item("c", "C", null, null, Kind.LIVE, null, categoriaId = "1"),
        )
        assertEquals(listOf("Adultos", "Adultos", null), AdultGate.comGrupoAdulto(itens, cats, "4").map { it.group })
        assertEquals(listOf("Adultos", null, null), AdultGate.comGrupoAdulto(itens, cats).map { it.group })
    }

    @Test
    fun pinPadraoEApagarOPinTrancaDeNovo() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("0000", Store.adultPin(ctx))
        Store.setAdultPin(ctx, "1234")
        AdultGate.unlocked = true
        assertEquals("1234", Store.adultPin(ctx))
        Store.setAdultPin(ctx, "")
        assertFalse(AdultGate.unlocked)
        assertEquals("0000", Store.adultPin(ctx))
    }
}
