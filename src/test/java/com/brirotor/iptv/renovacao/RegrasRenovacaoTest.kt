/*
 * Unit tests for the renewal rules: BR Code checksum and receiver parsing, Pix routing, money and
 * countdown text, CPF checks and masking, renewal detection by a later expiry, and the engine with
 * no plans. Most checks call pure objects directly; the last drives MotorRenovacao with a stub
 * source inside the coroutine test scope.
 */
package com.brirotor.iptv.renovacao

import androidx.compose.ui.text.AnnotatedString
import com.brirotor.iptv.dados.EstadoConta
import com.brirotor.iptv.dados.InfoConta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.Test

/** As regras em que a renovação se apoia: o BR Code, o Pix, a máscara do CPF e o "renovou". */
class RegrasRenovacaoTest {

    @Test
    fun brCodeConfereOCrcEDescobreORecebedor() {
        // "123456789" is the usual CRC check input, so this pins the checksum variant.
        assertEquals("29B1", BrCode.crc16("123456789"))
        // O exemplo do manual do BR Code (Pix estático).
        val codigo = "00020126580014br.gov.bcb.pix0136123e4567-e12b-12d1-a456-426655440000" +
            "5204000053039865802BR5913Fulano de Tal6008BRASILIA62070503***63041D3D"
        assertTrue(BrCode.valido(codigo))
        assertEquals("Fulano de Tal", BrCode.nomeRecebedor(codigo))
        // Editing the payload without recomputing the trailing CRC, or cutting into the CRC field,
        // must make the code invalid.
        assertFalse(BrCode.valido(codigo.replace("Fulano", "Ciclan")))
        assertFalse(BrCode.valido(codigo.dropLast(6)))
    }

    @Test
    fun regrasDoPix() {
        fun plano(valor: Long) = PlanoApp("p", "P", 1, valor, 0, null, 0, null, false)
        val p = Planos("t", null, null, null, listOf(plano(100)), true, "pix", 10_000, null, Liberacao.AUTOMATICA, null, 0)
        // Amounts are in cents, so the limit of 10_000 is R$ 100,00. A plan at exactly the limit
        // goes straight to Pix. One cent more asks for the CPF first, or on TV sends the user to
        // the renewal page.
        assertEquals(ComoPagar.PIX, RegrasPix.comoPagar(plano(10_000), p, tv = false))
        assertEquals(ComoPagar.CPF_ANTES, RegrasPix.comoPagar(plano(10_001), p, tv = false))
        assertEquals(ComoPagar.PAGINA_RENOVACAO, RegrasPix.comoPagar(plano(10_001), p, tv = true))
        assertEquals("R\$ 1.200,05", RegrasPix.reais(120_005))
        assertTrue(RegrasPix.cpfValido("52998224725"))
        assertFalse(RegrasPix.cpfValido("52998224726"))
        assertFalse(RegrasPix.cpfValido("11111111111"))
        // 65_000 against 0 reads as one minute and five seconds; under one second left, the text
        // says the deadline is still being checked.
        assertEquals("Código válido por 1:05", RegrasPix.prazo(65_000, 0))
        assertEquals("Conferindo o prazo do código…", RegrasPix.prazo(999, 0))
        // The proof ignores surrounding spaces and case in its first argument.
        assertEquals(RegrasPix.prova(" Demo ", "s"), RegrasPix.prova("demo", "s"))
        assertEquals(64, RegrasPix.prova("demo", "s").length)
    }

    @Test
    fun mascaraDoCpfLevaOCursorAoDigitoCerto() {
        val t = MascaraCpf.filter(AnnotatedString("12345678909"))
        assertEquals("123.456.789-09", t.text.text)
        // Logo depois de cada separador estão 3, 6 e 9 dígitos.
        assertEquals(listOf(3, 6, 9), listOf(4, 8, 12).map(t.offsetMapping::transformedToOriginal))
        assertEquals(listOf(3, 5, 9), listOf(3, 6, 11).map(t.offsetMapping::transformedToOriginal))
        assertEquals(listOf(3, 6, 11), listOf(3, 5, 9).map(t.offsetMapping::originalToTransformed))
    }

    @Test
    fun renovouSoComValidadeMaior() {
        fun info(vence: Long?) = InfoConta("Active", vence, null, false, null, null, null)
        // A renewal counts only when the account is Ok with a later expiry; an equal expiry, an
        // expired state or no baseline gives null.
        assertEquals(200L, Renovou.novaValidade(info(100), EstadoConta.Ok(info(200))))
        assertNull(Renovou.novaValidade(info(100), EstadoConta.Ok(info(100))))
        assertNull(Renovou.novaValidade(info(100), EstadoConta.Vencida(info(200))))
        assertNull(Renovou.novaValidade(null, EstadoConta.Ok(info(200))))
        // With no stored baseline, the info from an expired state becomes the baseline; no
        // connection gives none.
        assertEquals(info(50), Renovou.linhaDeBase(null, EstadoConta.Vencida(info(50))))
        assertNull(Renovou.linhaDeBase(null, EstadoConta.SemConexao))
    }

    @Test
    fun revendaSemPlanosLevaAoRecado() = runTest {
        val semPlanos = object : FonteRenovacao {
            override suspend fun planos(pedido: PedidoRenovacao) = Resposta.Ok(
                Planos("t", null, null, null, emptyList(), true, "pix", null, null, Liberacao.AUTOMATICA, null, 0),
            )
            override suspend fun pix(pedido: PedidoRenovacao, token: String, plano: String, op: String, cpf: String?) = Resposta.SemConexao
            override suspend fun status(pedido: PedidoRenovacao, token: String, checkout: String) = Resposta.SemConexao
        }
        // The stub returns no plans. Passing the test scope lets advanceUntilIdle finish the work
        // abrir starts.
        val motor = MotorRenovacao(semPlanos, PedidoRenovacao("demo", "", "demo", "", 1), null, { EstadoConta.SemConexao }, this, false)
        motor.abrir()
        advanceUntilIdle()
        assertEquals(Passo.SemPlanos(MotorRenovacao.SEM_PLANOS), motor.passo.value)
    }
}
