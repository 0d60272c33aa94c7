/*
 * Checks that DadosDoPerfil.entrar switches FavStore and ProgressStore to the chosen profile's
 * data, that the first profile takes over the old favorites key without a suffix, and that apagar
 * drops one profile's keys. All data sits in the conecta_play preferences file, read here directly
 * to check the keys.
 */
package com.brirotor.iptv.conta

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.FavStore
import com.brirotor.iptv.Item
import com.brirotor.iptv.Kind
import com.brirotor.iptv.ProgressStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Favoritos e progresso por perfil, com a herança única do registro antigo. */
@RunWith(RobolectricTestRunner::class)
class DadosDoPerfilTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val sp = ctx.getSharedPreferences("conecta_play", Context.MODE_PRIVATE)
    private val a = PerfilLocal("a", "Ana", 0)
    private val b = PerfilLocal("b", "Beto", 1)
    private fun item(id: String, kind: Kind = Kind.MOVIE) = Item(id, "Item $id", null, null, kind, "http://h/$id")

    @Test
    fun favoritosSaoDeCadaPerfilEOPrincipalHerdaOsAntigos() {
        // Seeds the old favorites key before any entrar, so the first profile can take it over.
        sp.edit().putString("favoritos", """[{"id":"1","name":"Velho","kind":"LIVE"}]""").commit()
        // primeiroPerfilId names the profile that takes the old data; entering a gives it item 1.
        DadosDoPerfil.entrar(ctx, a, primeiroPerfilId = "a")
        assertEquals(listOf("1"), FavStore.items.map { it.id })
        FavStore.toggle(ctx, item("2"))

        DadosDoPerfil.entrar(ctx, b, primeiroPerfilId = "a")
        // b sees neither a's favorites nor the old ones.
        assertTrue(FavStore.items.isEmpty())
        FavStore.toggle(ctx, item("3"))
        // O mesmo id em outro tipo é outro favorito; tocar de novo tira.
        FavStore.toggle(ctx, item("3", Kind.SERIES))
        FavStore.toggle(ctx, item("3"))
        assertEquals(listOf(Kind.SERIES), FavStore.items.map { it.kind })

        DadosDoPerfil.entrar(ctx, a, primeiroPerfilId = "a")
        // Back in a, its list keeps order: the inherited 1, then the 2 added earlier.
        assertEquals(listOf("1", "2"), FavStore.items.map { it.id })
        DadosDoPerfil.apagar(ctx, "b")
        assertFalse(sp.contains("favoritos@b"))
        assertTrue(sp.contains("favoritos@a"))
    }

    @Test
    fun progressoGuardaSoOQueTemSentidoRetomar() {
        DadosDoPerfil.entrar(ctx, a, primeiroPerfilId = "a")
        val filme = item("f")
        ProgressStore.save(ctx, item("c", Kind.LIVE), 120_000, 0)
        // Thirty seconds into a ten-minute film is too little to resume and stays out of recent.
        ProgressStore.save(ctx, item("g"), 30_000, 600_000)
        ProgressStore.save(ctx, filme, 120_000, 600_000)
        assertEquals(listOf(filme), ProgressStore.recent(Kind.MOVIE))
        assertEquals(120_000, ProgressStore.positionFor(filme.url))

        DadosDoPerfil.entrar(ctx, b, primeiroPerfilId = "a")
        // b has no position for the same URL, so progress belongs to each profile; 0 means none.
        assertEquals(0, ProgressStore.positionFor(filme.url))
        DadosDoPerfil.entrar(ctx, a, primeiroPerfilId = "a")
        // No último minuto conta como visto e sai da lista.
        ProgressStore.save(ctx, filme, 570_000, 600_000)
        // 570 s of 600 s is within the last minute, so the film leaves the list.
        assertTrue(ProgressStore.recent(Kind.MOVIE).isEmpty())
    }
}
