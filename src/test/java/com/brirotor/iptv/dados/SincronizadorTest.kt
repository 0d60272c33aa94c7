/*
 * Runs one sync cycle of Sincronizador against a local reseller panel: device A pushes a new
 * profile, and after that profile is removed locally, device B on the same account pulls it back.
 * Journal and clock live in fresh in-memory stores for each Sincronizador, so B starts with an
 * empty journal while sharing the app's preferences with A.
 */
package com.brirotor.iptv.dados

import androidx.test.core.app.ApplicationProvider
import com.brirotor.iptv.conta.MapArmazem
import com.brirotor.iptv.conta.Perfis
import com.brirotor.iptv.conta.PrefsArmazem
import com.brirotor.iptv.painel.SyncHttp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import revenda.PainelRevenda

/** Um ciclo do sync com as lojas do aparelho, contra o painel de teste. */
@RunWith(RobolectricTestRunner::class)
class SincronizadorTest {
    private val painel = PainelRevenda(File("stubs/revenda/painel.json"))
    private val fonte = SyncHttp("http://127.0.0.1:${painel.iniciar()}")

    @After fun parar() = painel.parar()

    /**
     * Each one gets its own MapArmazem journal and a RelogioSync on the real clock, with its other
     * two time sources fixed at 0.
     */
    private fun novo(lojas: LojasSync) =
        Sincronizador(fonte, lojas, DiarioSync(MapArmazem()), RelogioSync(MapArmazem(), { System.currentTimeMillis() }, { 0L }, { 0L }))

    @Test fun perfilSobeEVoltaNoutroAparelho() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val conta = ContaSync("demo", "demo", "codigo-de-teste")
        val perfil = Perfis(PrefsArmazem(ctx)).criar("Ana", 1)
        val a = novo(LojasDoAparelho(ctx))
        a.entrar(conta)
        assertTrue(a.sincronizar(conta, null).ok)
        // puxar shows that the panel now holds exactly the new profile.
        assertEquals(listOf(perfil.id), fonte.puxar("demo", conta.codigo, "")!!.perfis.map { it.id })
        // Um aparelho vazio, na mesma conta, recebe o perfil.
        Perfis(PrefsArmazem(ctx)).remover(perfil.id)
        val b = novo(LojasDoAparelho(ctx))
        b.entrar(conta)
        val ciclo = b.sincronizar(conta, null)
        // perfisMudaram reports that the cycle changed the local profiles.
        assertTrue(ciclo.ok && ciclo.perfisMudaram)
        assertEquals(listOf("Ana"), Perfis(PrefsArmazem(ctx)).listar().map { it.nome })
    }
}
