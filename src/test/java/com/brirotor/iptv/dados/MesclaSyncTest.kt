/*
 * Unit tests of MesclaSync, the pure merge step of sync between a local journal of item and
 * profile records and what the panel returns. notarItens and notarPerfis compare the journal with
 * current local data and stamp changes as pending at a given time. aplicarItens and aplicarPerfis
 * merge received remote data, where the newer stamp wins, while reconciliar, desistir, reenviar,
 * levarItens and soOQueFicou adjust the journal around those steps.
 */
package com.brirotor.iptv.dados

import com.brirotor.iptv.conta.PerfilLocal
import com.brirotor.iptv.painel.ItemRemoto
import com.brirotor.iptv.painel.PerfilRemoto
import com.brirotor.iptv.painel.ValorItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MesclaSyncTest {
    private val a = ValorItem("A")
    private val b = ValorItem("B")
    /**
     * The deleted flag of a record is set exactly when its value is null.
     */
    private fun reg(k: String, v: ValorItem?, em: Long, pendente: Boolean = false) = RegistroItem(k, v, em, v == null, pendente)

    @Test fun notarItensMarcaNovosMudadosESumidos() {
        val antes = mapOf("fav:canal:1" to reg("fav:canal:1", a, 1), "cont:filme:2" to reg("cont:filme:2", a, 1),
            "cont:filme:3" to reg("cont:filme:3", a, 1), "fav:canal:4" to reg("fav:canal:4", a, 1))
        val atuais = mapOf("fav:canal:1" to a, "fav:canal:4" to b, "fav:canal:5" to b)
        // Arguments: journal, current values, time 9, a cap of 300 finished items, which keys
        // count as finished, and whether this is a base pass.
        val d = MesclaSync.notarItens(antes, atuais, 9, 300, { k, _ -> k == "cont:filme:3" }, false)
        // Key 1 is unchanged, so it keeps its old record, stamped 1 and not pending.
        assertEquals(antes["fav:canal:1"], d["fav:canal:1"])
        // Key 4 changed to b and key 5 is new: both are stamped 9 and pending.
        assertEquals(RegistroItem("fav:canal:4", b, 9, false, true), d["fav:canal:4"])
        assertEquals(RegistroItem("fav:canal:5", b, 9, false, true), d["fav:canal:5"])
        // Key 2 is gone from the current data, so it becomes a pending deletion with a null value.
        assertEquals(RegistroItem("cont:filme:2", null, 9, true, true), d["cont:filme:2"])
        // Key 3 is gone too, but it counts as finished, so it keeps its value with fim = true
        // instead of being deleted.
        assertEquals(RegistroItem("cont:filme:3", a.copy(fim = true), 9, false, true), d["cont:filme:3"])
        // Com teto 0 de terminados, o terminado sai; como base, nada fica pendente e o sumido sai.
        assertFalse("cont:filme:3" in MesclaSync.notarItens(antes, atuais, 9, 0, { _, _ -> true }, false))
        // As a base pass the gone keys 2 and 3 are dropped and nothing is left pending.
        val base = MesclaSync.notarItens(antes, atuais, 9, 300, { _, _ -> false }, true)
        assertEquals(setOf("fav:canal:1", "fav:canal:4", "fav:canal:5"), base.keys)
        assertTrue(base.values.none { it.pendente })
    }

    @Test fun notarPerfisPendentesEApagados() {
        val antes = listOf(RegistroPerfil("p1", "Ana", 1, 1, false, false, true), RegistroPerfil("p2", "Bia", 1, 1, false, false, true))
        // p1 is unchanged, p3 is new and p2 is missing from the local profiles.
        val d = MesclaSync.notarPerfis(antes, listOf(PerfilLocal("p1", "Ana", 1), PerfilLocal("p3", "Caio", 2)), 5)
        assertEquals(antes[0], d[0])
        assertEquals(RegistroPerfil("p3", "Caio", 2, 5, false, true, false), d[1])
        // The missing p2 stays in the journal, stamped 5, deleted and pending, after the current
        // profiles.
        assertEquals(antes[1].copy(em = 5, apagado = true, pendente = true), d[2])
    }

    @Test fun aplicarItensOMaisNovoGanha() {
        // x has a pending local change stamped 10, newer than the remote 5.
        val diario = mapOf("x" to reg("x", a, 10, pendente = true), "y" to reg("y", a, 1), "z" to reg("z", a, 1))
        val recebidos = listOf(ItemRemoto("p", "x", b, 5, false), ItemRemoto("p", "y", b, 6, false),
            ItemRemoto("p", "z", null, 6, true), ItemRemoto("p", "w", b, 7, false))
        // Remote y at 6 beats local 1 and w is new, so both go to por; z at 6 is a remote deletion
        // and goes to tirar.
        val r = MesclaSync.aplicarItens(diario, recebidos)
        assertEquals(diario["x"], r.diario["x"])
        assertEquals(mapOf("y" to b, "w" to b), r.por)
        assertEquals(setOf("z"), r.tirar)
        // An applied remote deletion enters the journal as not pending, so it is not sent back.
        assertEquals(RegistroItem("z", null, 6, true, false), r.diario["z"])
        // O que a loja não guardou sai do diário.
        assertEquals(setOf("x", "y", "z"), MesclaSync.soOQueFicou(r.diario, r.por, setOf("x", "y")).keys)
    }

    @Test fun reconciliarDesistirEReenviar() {
        val antes = mapOf("x" to reg("x", a, 1), "y" to reg("y", a, 1, pendente = true), "z" to reg("z", a, 1))
        // With z the only remote key, pending y and present z stay, while x, neither pending nor
        // remote, is dropped and goes to tirar.
        val r = MesclaSync.reconciliar(antes, setOf("z"))
        assertEquals(setOf("y", "z"), r.diario.keys)
        assertEquals(setOf("x"), r.tirar)
        // desistir clears pendente on the given keys.
        assertFalse(MesclaSync.desistir(antes, setOf("y")).getValue("y").pendente)
        assertTrue(MesclaSync.reenviar(antes).values.all { it.pendente })
        // x takes the incoming value b, and z, absent from the incoming map, comes back pending.
        val levados = MesclaSync.levarItens(mapOf("x" to reg("x", b, 5)), antes)
        assertEquals(b, levados.getValue("x").valor)
        assertTrue(levados.getValue("z").pendente)
    }

    @Test fun aplicarPerfisNovosApagadosEJuntados() {
        val locais = listOf(PerfilLocal("p1", "Ana", 1), PerfilLocal("p2", "Bia", 1), PerfilLocal("p3", "Caio", 1), PerfilLocal("p4", "Duda", 1))
        val diario = listOf(RegistroPerfil("p1", "Ana", 1, 1, false, false, true), RegistroPerfil("p2", "Bia", 1, 1, false, false, true),
            RegistroPerfil("p3", "Caio", 1, 9, false, true, true), RegistroPerfil("p4", "Duda", 1, 1, false, true, false))
        val remotos = listOf(PerfilRemoto("p1", "Ana B", 2, 5, false), PerfilRemoto("p2", "Bia", 1, 5, true),
            PerfilRemoto("p3", "Caio", 1, 5, true), PerfilRemoto("p5", "Eva", 3, 5, false))
        // p4 is mapped to p9 for joining, and the last argument turns on deleting what the panel
        // deleted.
        val plano = MesclaSync.aplicarPerfis(locais, diario, remotos, emptySet(), 20, mapOf("p4" to "p9"), true)
        // p2 is deleted remotely at 5 over local 1; p3's local stamp 9 beats the remote deletion
        // at 5, so it stays and is sent again; p5 arrives from remote and p9 takes p4's place.
        assertEquals(listOf("p1", "p3", "p5", "p9"), plano.lista.map { it.id })
        assertEquals("Ana B", plano.lista[0].nome)
        assertEquals(listOf("p2"), plano.apagar)
        assertEquals(setOf("p3"), plano.reenviar)
        assertEquals(listOf("p4" to "p9"), plano.juntar)
        assertTrue(plano.diario.none { it.id == "p4" })
        // Sem `apagados`, o apagado no painel fica aqui.
        assertTrue(MesclaSync.aplicarPerfis(locais, diario, remotos, emptySet(), 20, emptyMap(), false).apagar.isEmpty())
    }
}
