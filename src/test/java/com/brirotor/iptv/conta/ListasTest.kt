/*
 * Tests Listas over an in-memory store with a counter for ids (id0, id1 and so on): naming,
 * updating the list of the same account, the MAX cap and the badges from the validity date.
 */
package com.brirotor.iptv.conta

import org.junit.Assert.assertEquals
import org.junit.Test

/** Listas salvas: nomes, a mesma conta, o máximo e os selos. */
class ListasTest {
    private var n = 0
    private val listas = Listas(MapArmazem()) { "id${n++}" }
    private fun conta(provedor: String, usuario: String) = Conta(provedor, usuario, "s", "http://h")

    @Test
    fun lembrarNomeiaAtualizaEDescartaAMaisAntiga() {
        // The first list is named Lista principal and the next Lista 2.
        assertEquals("Lista principal", listas.lembrar(conta("abc", "u1")).nome)
        val segunda = listas.lembrar(conta("abc", "u2"))
        assertEquals("Lista 2", segunda.nome)
        // Mesmo provedor (sem caixa) e usuário: atualiza a mesma lista.
        assertEquals("id0", listas.lembrar(conta(" ABC", "u1").copy(senha = "nova")).id)
        assertEquals("nova", listas.listar().first().conta.senha)
        listas.remover(segunda.id)
        // With the second list removed, the new one is named Lista 2 again.
        assertEquals("Lista 2", listas.lembrar(conta("abc", "u3")).nome)
        // Adding MAX more lists pushes out the oldest, so size stays at MAX and the first one left
        // is v0.
        repeat(Listas.MAX) { listas.lembrar(conta("x", "v$it")) }
        assertEquals(Listas.MAX, listas.listar().size)
        assertEquals("v0", listas.listar().first().conta.usuario)
    }

    @Test
    fun seloPelaValidade() {
        val l = listas.lembrar(conta("abc", "u1"))
        // Without a date the badge is SEM_DATA.
        assertEquals(SeloLista.SEM_DATA, Listas.selo(l, emUso = false, agora = 100))
        listas.atualizarValidade(conta("abc", "u1"), 100)
        val datada = listas.listar().single()
        // A validity equal to agora is already VENCIDA, agora 99 is EM_DIA, and emUso wins over
        // the date.
        assertEquals(SeloLista.VENCIDA, Listas.selo(datada, emUso = false, agora = 100))
        assertEquals(SeloLista.EM_DIA, Listas.selo(datada, emUso = false, agora = 99))
        assertEquals(SeloLista.EM_USO, Listas.selo(datada, emUso = true, agora = 100))
    }
}
